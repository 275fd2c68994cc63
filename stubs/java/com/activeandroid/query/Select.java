/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): start of a SELECT.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
