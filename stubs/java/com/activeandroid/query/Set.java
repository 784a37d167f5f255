// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SET part of an UPDATE, with its condition; where-args are bound as parameters. */
public class Set {

    private final Class<? extends Model> mType;
    private final String mAssignments;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    Set(Class<? extends Model> type, String assignments) {
        mType = type;
        mAssignments = assignments;
    }

    public Set where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        Collections.addAll(mArgs, args);
        return this;
    }

    public void execute() {
        Database.execute(mType, "UPDATE " + Database.tableName(mType) + " SET " + mAssignments
                + (mWhere == null ? "" : " WHERE " + mWhere), mArgs.toArray());
    }
}
