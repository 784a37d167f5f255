// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * A row of the table its class names with @Table: the @Column fields are the columns, and the row
 * id (column "Id") is kept here. Serializable, so a copy handed between screens keeps its row id.
 */
public abstract class Model implements Serializable {

    private Long mId;

    /**
     * Writes this object's row: a new row, whose id it then keeps, when it has no id yet; otherwise
     * the row under its id, replacing it, or writing it again when it has been deleted.
     */
    public void save() {
        ContentValues values = new ContentValues();
        if (mId != null) {
            values.put(Database.ID, mId);
        }
        for (Field field : Database.columns(getClass())) {
            String name = field.getAnnotation(Column.class).name();
            Object value = Database.toSql(Database.get(field, this));
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                values.put(name, (String) value);
            }
        }
        SQLiteDatabase db = Database.open(getClass());
        mId = db.insertWithOnConflict(Database.tableName(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    Long rowId() {
        return mId;
    }

    void setRowId(Long id) {
        mId = id;
    }
}
