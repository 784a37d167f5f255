package com.obroria.fanfiction;

import android.util.Log;

import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

/**
 * The app's application class. Parse is set up here, once per process, so that its push service
 * can start before any activity does; the superclass opens the database.
 */
public class FanFicApplication extends com.activeandroid.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is enabled before Parse.initialize, as the Parse SDK requires.
        //Crash report config
        if (Constants.CRASH_REPORT_ENABLED) {
            ParseCrashReporting.enable(getApplicationContext());
        }

        // Parse api Key
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // The subscription runs asynchronously. A failure is only logged and does not hold up
        // startup.
        ParsePush.subscribeInBackground("global", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }
}
