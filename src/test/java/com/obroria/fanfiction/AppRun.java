package com.obroria.fanfiction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obroria.fanfiction.presentation.activities.FanFicActivity;
import com.obroria.fanfiction.presentation.activities.SplashActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app as Android would start it: the launcher activity, then the screen it opens. */
public class AppRun {

    /** Starts SplashActivity, lets its 3 s pass and builds the FanFicActivity it asked for. */
    public static FanFicActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        FanFicActivity main = Robolectric.buildActivity(FanFicActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Draws the activity's window into a PNG file. */
    public static void shot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
