/*
 * Checks the app's start path. AppRun runs the splash screen and then the main activity, with
 * RealTabs shadows so the tab host builds real tabs and starts each tab's activity. The test then
 * checks the tab count, the selected tab, the Library's root fragment and how many rows its list
 * shows.
 */
package com.obroria.fanfiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obroria.fanfiction.presentation.activities.FanFicActivity;
import com.obroria.fanfiction.presentation.activities.LibraryActivity;
import com.obroria.fanfiction.presentation.fragments.Library.LibraryFragment;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start path: splash, then the five tabs with the Library showing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class StartTest {

    @Test
    public void splashOpensTheLibraryTab() {
        FanFicActivity main = AppRun.start();
        // All five tabs must be built, not only the selected one.
        assertEquals(5, main.getTabWidget().getTabCount());
        assertEquals("Library", main.getTabHost().getCurrentTabTag());
        LibraryActivity library = (LibraryActivity) main.getCurrentActivity();
        // LibraryActivity adds its root fragment under the tag "Library".
        Fragment root = library.getSupportFragmentManager().findFragmentByTag("Library");
        assertTrue(root instanceof LibraryFragment);
        ListView list = (ListView) root.getView().findViewById(R.id.lv_contents);
        // Before any login the list holds a single row. Row 0 is the header that TestLogin clicks
        // for Login.
        assertEquals(1, list.getAdapter().getCount());
    }
}
