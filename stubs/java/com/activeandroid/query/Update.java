/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): start of an UPDATE.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

    private final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    /**
     * The assignments, such as "a=?,b=?", and their values.
     */
    public Set set(String set, Object... args) {
        return new Set(table, set, args);
    }
}
