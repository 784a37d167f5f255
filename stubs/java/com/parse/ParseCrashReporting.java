// Stand-in written for this project: no served parse-android jar holds ParseCrashReporting, and the
// hosted crash reporting service no longer exists. Enabling it only logs; nothing is sent anywhere.
package com.parse;

import android.content.Context;
import android.util.Log;

public final class ParseCrashReporting {

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
        Log.i("ParseCrashReporting", "crash reporting enabled (local stand-in, reports are not sent)");
    }
}
