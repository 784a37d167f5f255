// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQLite store behind Model and the query classes. Each Model class gets its table (an "Id"
 * row id plus its @Column fields) when it is first used. Values are stored as: String as TEXT;
 * int, long, boolean (1/0), Date (epoch millis) and a Model (the referenced row's id) as INTEGER;
 * float and double as REAL. @Column fields of other types (lists, arrays) have no column.
 */
public final class Database {

    static final String ID = "Id";
    private static final String NAME = "models.db";

    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreated = new HashSet<>();
    private static final Map<Class<?>, List<Field>> sColumns = new ConcurrentHashMap<>();

    private Database() {
    }

    /** Opens the store for this context; called by com.activeandroid.app.Application. */
    public static synchronized void init(Context context) {
        sHelper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created as their classes are first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sCreated.clear();
    }

    /** The database, with the table of the given Model class created when it is not there yet. */
    static synchronized SQLiteDatabase open(Class<?> type) {
        if (sHelper == null) {
            throw new IllegalStateException("The manifest's application must be com.activeandroid.app.Application");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreated.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            sCreated.add(type);
        }
        return db;
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /** The @Column fields that have a column, from the class up through its superclasses. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = sColumns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class) && sqlType(field.getType()) != null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sColumns.put(type, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        return null;
    }

    /** A value as stored: null, a Long, a Double or a String. */
    static Object toSql(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Model) {
            return ((Model) value).rowId();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value.toString();
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = toSql(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else {
                program.bindString(i + 1, (String) value);
            }
        }
    }

    /** Runs a SELECT on the class's table and loads each row into a new instance. */
    public static <T extends Model> List<T> query(Class<T> type, String sql, Object[] args) {
        SQLiteDatabase db = open(type);
        Cursor cursor = db.rawQueryWithFactory((database, driver, table, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Runs a DELETE or UPDATE on the class's table. */
    public static void execute(Class<?> type, String sql, Object[] args) {
        SQLiteStatement statement = open(type).compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T row = constructor.newInstance();
            row.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (Field field : columns(type)) {
                Object value = read(cursor, cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name()),
                        field.getType());
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(row, value);
                }
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot load a row of " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (cursor.isNull(i)) {
            return null;
        }
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        if (t == Date.class) {
            return new Date(cursor.getLong(i));
        }
        Class<? extends Model> type = (Class<? extends Model>) t;
        List<? extends Model> rows = query(type, "SELECT * FROM " + tableName(type) + " WHERE " + ID + "=?",
                new Object[]{cursor.getLong(i)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
