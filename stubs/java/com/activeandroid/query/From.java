// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A SELECT or DELETE on one Model class's table; where-args are bound as parameters. */
public class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Adds a condition; a second call joins it to the first with AND. */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        Collections.addAll(mArgs, args);
        return this;
    }

    /** The matching rows for a select; a delete removes them and gives an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = (mDelete ? "DELETE FROM " : "SELECT * FROM ") + Database.tableName(mType)
                + (mWhere == null ? "" : " WHERE " + mWhere);
        if (mDelete) {
            Database.execute(mType, sql, mArgs.toArray());
            return new ArrayList<>();
        }
        return (List<T>) Database.query(mType, sql, mArgs.toArray());
    }
}
