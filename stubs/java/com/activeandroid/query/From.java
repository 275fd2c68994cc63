/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): the table and conditions of a SELECT or DELETE.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * where takes an SQL condition with ? marks and the values for them; the values always go to
 * SQLite as bind arguments. Several where calls must all hold.
 */
public final class From {

    private final TableInfo table;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        this.table = TableInfo.of(type);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(this.args, args);
        return this;
    }

    /**
     * For a SELECT, the matching rows as objects in table order; for a DELETE, removes the
     * matching rows and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        if (delete) {
            db.execSQL("DELETE FROM " + table.getQuotedName() + whereSql(), TableInfo.toSqlArgs(args.toArray()));
            return new ArrayList<>();
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + table.getQuotedName() + whereSql(), TableInfo.toQueryArgs(args.toArray()));
        try {
            return table.readAll(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * True when at least one row matches.
     */
    public boolean exists() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        Cursor cursor = db.rawQuery("SELECT EXISTS(SELECT 1 FROM " + table.getQuotedName() + whereSql() + ")",
                TableInfo.toQueryArgs(args.toArray()));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    private String whereSql() {
        return where.length() > 0 ? " WHERE " + where : "";
    }
}
