/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): marks a Model field stored in a column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** The column name; empty means the field name. */
    String name() default "";
}
