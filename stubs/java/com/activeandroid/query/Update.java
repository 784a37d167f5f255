// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Update(Type.class).set("column = value").where(...).execute() changes the matching rows. */
public class Update {

    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Set set(String assignments) {
        return new Set(mType, assignments);
    }
}
