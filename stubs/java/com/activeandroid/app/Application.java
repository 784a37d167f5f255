// Stand-in written for this project: replaces the ActiveAndroid library, which no repository serves.
package com.activeandroid.app;

import com.activeandroid.Database;

/** The application class the manifest names: it opens the model store with its context. */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Database.init(this);
    }
}
