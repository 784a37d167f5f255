package com.obroria.fanfiction;

import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -Pstart test): starts the stand-in site, launches the app under
 * Robolectric reading it, prints what shows and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabs.TH.class, RealTabs.TS.class,
        RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in site at " + TestSite.start());
        FanFicActivity main = AppRun.start();
        System.out.println("Showing " + main.getClass().getSimpleName() + ", tab "
                + main.getTabHost().getCurrentTabTag() + " with "
                + main.getCurrentActivity().getClass().getSimpleName());
        AppRun.shot(main, "target/start.png");
        System.out.println("Screen written to target/start.png");
    }
}
