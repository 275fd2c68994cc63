/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): the assignments and conditions of an UPDATE.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Values of the assignments and of the where conditions go to SQLite as bind arguments, in that
 * order. Without where every row is updated.
 */
public final class Set {

    private final TableInfo table;
    private final String set;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object... setArgs) {
        this.table = TableInfo.of(type);
        this.set = set;
        Collections.addAll(args, setArgs);
    }

    public Set where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(this.args, args);
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + table.getQuotedName() + " SET " + set + (where.length() > 0 ? " WHERE " + where : "");
        ActiveAndroid.getDatabase(table).execSQL(sql, TableInfo.toSqlArgs(args.toArray()));
    }
}
