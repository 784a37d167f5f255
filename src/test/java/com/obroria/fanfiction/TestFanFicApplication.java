package com.obroria.fanfiction;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's application for FanFicApplication. Each test gets a new Application in the same
 * process, while Parse keeps its set-up per process: it starts over here, as in a new process.
 */
public class TestFanFicApplication extends FanFicApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.parse.ParsePlugins"), "reset");
        super.onCreate();
    }
}
