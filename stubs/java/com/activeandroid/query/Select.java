// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select().from(Type.class)[.where(...)].execute() gives the matching rows. */
public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
