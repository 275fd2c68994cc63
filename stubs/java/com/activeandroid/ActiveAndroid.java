/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid), over Android's SQLite. Only the members the app calls.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the app's database. Tables are not declared up front: each Model class gets its table
 * (CREATE TABLE IF NOT EXISTS) the first time it is used.
 */
public final class ActiveAndroid {

    static final String DATABASE_NAME = "activeandroid.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sCreatedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the application the context belongs to. Called once at start; a call
     * from another application object (a new process or test) switches to its database.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == app) {
            return;
        }
        if (sHelper != null) {
            sHelper.close();
        }
        sContext = app;
        sCreatedTables.clear();
        sHelper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The database, with the table of the given class made if it is not there yet.
     */
    public static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sCreatedTables.add(table.getName())) {
            db.execSQL(table.getCreateSql());
        }
        return db;
    }
}
