// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Type.class)[.where(...)].execute() deletes the matching rows. */
public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
