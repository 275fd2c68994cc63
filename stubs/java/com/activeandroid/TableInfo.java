/*
 * Small working replacement written for this project for the ActiveAndroid library
 * (com.activeandroid): what a Model class maps to in SQLite.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of a Model class: its name (from @Table, else the class name), the key column Id, and
 * one column per @Column field of the class and its superclasses, typed from the field's Java
 * type: whole numbers and booleans INTEGER (true is 1), float and double REAL, String TEXT,
 * byte[] BLOB.
 */
public final class TableInfo {

    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final List<String> sqlTypes = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                columns.add(column.name().isEmpty() ? field.getName() : column.name());
                sqlTypes.add(sqlType(field.getType()));
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getName() {
        return name;
    }

    /** The table name quoted for SQL. */
    public String getQuotedName() {
        return '"' + name + '"';
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getQuotedName())
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(", \"").append(columns.get(i)).append("\" ").append(sqlTypes.get(i));
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                Object value = fields.get(i).get(model);
                String column = columns.get(i);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Makes one object of the class per cursor row, its id and fields read from the columns.
     */
    public <T extends Model> List<T> readAll(Cursor cursor) {
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) type.newInstance();
                int idIndex = cursor.getColumnIndex(ID_COLUMN);
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.setIdFromRow(cursor.getLong(idIndex));
                }
                for (int i = 0; i < fields.size(); i++) {
                    int index = cursor.getColumnIndex(columns.get(i));
                    if (index >= 0) {
                        readField(fields.get(i), model, cursor, index);
                    }
                }
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("can not make a " + type.getName(), e);
        }
        return result;
    }

    private static void readField(Field field, Object target, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(target, null);
            }
            return;
        }
        if (t == String.class) {
            field.set(target, cursor.getString(index));
        } else if (t == int.class || t == Integer.class) {
            field.set(target, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(target, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(target, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            field.set(target, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(target, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(target, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(target, cursor.getDouble(index));
        } else if (t == byte[].class) {
            field.set(target, cursor.getBlob(index));
        }
    }

    /**
     * Only whole numbers, booleans, float, double, String and byte[] get a column; any other field
     * type throws here. ActiveAndroid itself also stores Date, enum and Model-reference fields.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        throw new IllegalArgumentException("no column type for " + t.getName());
    }

    /**
     * Bind values for SQL: booleans become 1 or 0, other values are kept.
     */
    public static Object[] toSqlArgs(Object... args) {
        Object[] result = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            result[i] = arg instanceof Boolean ? ((Boolean) arg ? 1L : 0L) : arg;
        }
        return result;
    }

    /**
     * Bind values for a query, which takes text only; SQLite compares them with the column's type.
     */
    public static String[] toQueryArgs(Object... args) {
        Object[] sqlArgs = toSqlArgs(args);
        String[] result = new String[sqlArgs.length];
        for (int i = 0; i < sqlArgs.length; i++) {
            result[i] = sqlArgs[i] == null ? null : sqlArgs[i].toString();
        }
        return result;
    }
}
