/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): the base class of a stored row.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * A subclass's @Column fields are one row of its table. The row is known by its Id, null until
 * the object is saved or when it was not read from the table.
 */
public abstract class Model {

    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    void setIdFromRow(long id) {
        mId = id;
    }

    /**
     * Inserts the object as a new row, or, once it has an id, updates that row (inserting it again
     * if it was deleted). Returns the id.
     */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        android.content.ContentValues values = table.toValues(this);
        if (mId != null) {
            int rows = db.update(table.getQuotedName(), values, TableInfo.ID_COLUMN + "=?", new String[]{mId.toString()});
            if (rows > 0) {
                return mId;
            }
            values.put(TableInfo.ID_COLUMN, mId);
        }
        mId = db.insertOrThrow(table.getQuotedName(), null, values);
        return mId;
    }
}
