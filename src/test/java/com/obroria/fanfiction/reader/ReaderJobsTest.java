/*
 * Robolectric tests that drive the app through its activities, starting from AppRun.start(). They
 * cover opening a Just In story and coming back to the same chapter and scroll, reading settings
 * carried to the next story, the Library's refresh, offline opening and deleting, edit mode
 * surviving a resume, and tapped push notifications and an early-left splash. The ReaderRun
 * helpers open reader intents and click views, UiWait waits for background tasks and dialogs, and
 * ShadowLooper moves the main looper's clock so posted delays run. The fixed 360 by 400 dp screen
 * is short enough for a chapter to scroll.
 */
package com.obroria.fanfiction.reader;

import static com.obroria.fanfiction.reader.ReaderRun.click;
import static com.obroria.fanfiction.reader.ReaderRun.open;
import static com.obroria.fanfiction.reader.ReaderRun.storyIntent;
import static com.obroria.fanfiction.reader.ReaderRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;
import com.obroria.fanfiction.presentation.activities.SplashActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The reader's jobs, run as a user would with the stand-in site: read, settings, Library, push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h400dp", shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class,
        RealTabs.AG.class, RealTabs.LAM.class})
public class ReaderJobsTest {

    // The title of story 101, which several tests look for in lists and pages.
    static final String VIOLIN = "The Case of the Silent Violin";

    // Finds the tab's fragment by tag and returns the list inside its view. A missing fragment
    // fails with a NullPointerException.
    static ListView list(AbstractActivity tab, String tag) {
        return (ListView) tab.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv_contents);
    }

    // Scans the adapter from the top and casts every item to StoryBO. It fails the test, rather
    // than returning -1, when no row has the title.
    static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((StoryBO) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void aTapOnJustInDownloadsTheStoryAndItReopensWhereLeft() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        main.getTabHost().setCurrentTabByTag("Just In");
        AbstractActivity justIn = (AbstractActivity) main.getCurrentActivity();
        ListView stories = list(justIn, "Just In");
        // The list fills in the background, so the test waits until the adapter has at least one
        // row.
        UiWait.until(() -> stories.getAdapter() != null && stories.getAdapter().getCount() > 0);
        stories.performItemClick(null, position(stories, VIOLIN), 0);
        // Running the main looper lets the click handler start the reader, so
        // getNextStartedActivity can take its intent.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(justIn).getNextStartedActivity();

        ActivityController<BookReaderActivity> first = open(intent);
        BookReaderActivity reader = first.get();
        String page = text(reader, R.id.tv_chapter);
        // The first chapter's page starts with the story title and also holds the author and the
        // chapter title.
        assertTrue(page, page.startsWith(VIOLIN) && page.contains("by Quillfeather") && page.contains("No Music"));
        assertEquals("Chapter 1 of 3", text(reader, R.id.tv_chapter_number));
        click(reader, R.id.tv_next);
        // Two steps forward reach chapter 3, "Coda", and one step back lands on chapter 2, where
        // the reader is left.
        click(reader, R.id.tv_next);
        assertTrue(text(reader, R.id.tv_chapter).startsWith("Coda"));
        click(reader, R.id.tv_previous);
        assertTrue(text(reader, R.id.tv_chapter).startsWith("The Broken String"));
        ScrollView scroll = reader.findViewById(R.id.sv_chapter);
        // end is the scrollable range. It must exceed 10 pixels, or halfway would be too close to
        // the top to tell a kept position from a reset one.
        int end = reader.findViewById(R.id.tv_chapter).getHeight() - scroll.getHeight();
        assertTrue("the chapter scrolls", end > 10);
        scroll.scrollTo(0, end / 2);
        // Tearing the reader down completely means the second open below builds a new activity
        // from the same intent.
        first.pause().stop().destroy();

        BookReaderActivity again = open(intent).get();
        assertEquals("Chapter 2 of 3", text(again, R.id.tv_chapter_number));
        // The reopened reader is back on chapter 2, with its scroll within 2 pixels of the halfway
        // point set before.
        assertEquals(end / 2, ((ScrollView) again.findViewById(R.id.sv_chapter)).getScrollY(), 2);
    }

    @Test
    public void readingSettingsChangeThePageAndStayForTheNextStory() throws Exception {
        TestSite.start();
        AppRun.start();
        BookReaderActivity reader = open(storyIntent("101")).get();
        TextView page = reader.findViewById(R.id.tv_chapter);
        float size = page.getTextSize();
        int colour = page.getCurrentTextColor();
        click(reader, R.id.tv_bigger_text);
        click(reader, R.id.tv_bigger_text);
        click(reader, R.id.tv_smaller_text);
        // Two steps up and one down leave one step of ZOOM_INCREMENT. The expected size is the
        // starting size times (1.6 + ZOOM_INCREMENT) / 1.6, within half a pixel.
        assertEquals(size * (1.6f + Constants.ZOOM_INCREMENT) / 1.6f, page.getTextSize(), 0.5f);
        click(reader, R.id.tv_contrast);
        assertNotEquals(colour, page.getCurrentTextColor());
        click(reader, R.id.tv_lock);
        // Locking fixes the orientation, and the same view then reads "Unlock".
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reader.getRequestedOrientation());
        assertEquals("Unlock", text(reader, R.id.tv_lock));

        // A different story opened after the changes must show the same text size, colour and
        // locked orientation.
        BookReaderActivity next = open(storyIntent("104")).get();
        TextView nextPage = next.findViewById(R.id.tv_chapter);
        assertTrue(nextPage.getText().toString().startsWith("Tea at Netherfield"));
        assertEquals(page.getTextSize(), nextPage.getTextSize(), 0.01f);
        assertEquals(page.getCurrentTextColor(), nextPage.getCurrentTextColor());
        assertEquals(reader.getRequestedOrientation(), next.getRequestedOrientation());
        click(next, R.id.tv_lock);
        // Unlocking in the second reader gives the orientation back to the system.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.getRequestedOrientation());
    }

    @Test
    public void theLibraryListsStoriesReadOpensThemOfflineAndDeletes() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        AbstractActivity library = (AbstractActivity) main.getCurrentActivity();
        ListView stories = list(library, "Library");
        // Before anything is read here, the Library shows one row.
        assertEquals(1, stories.getAdapter().getCount());
        open(storyIntent("101"));
        open(storyIntent("104"));
        StoryBO favourite = DBHandler.getInstance().searchStory("104");
        favourite.setFavorite(true);
        // Story 104 is marked favourite directly in the database, so the delete below can show
        // that the mark is kept.
        DBHandler.getInstance().updateStoryFavoriteStatus(favourite);
        click(library, R.id.ll_list_refresh);
        // The refresh is handled on the main looper, which is run for one second of its clock
        // before the count is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, stories.getAdapter().getCount());

        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network leaves the device offline, so story 101 has to open from
        // what was saved when it was read.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stories.performItemClick(null, position(stories, VIOLIN), 0);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(library).getNextStartedActivity();
        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, intent).setup().get();
        assertTrue(text(reader, R.id.tv_chapter).startsWith(VIOLIN));

        click(library, R.id.ll_edit);
        // In edit mode, the remove boxes of the second and third rows are ticked before the
        // delete.
        for (int i = 1; i < 3; i++) {
            stories.getAdapter().getView(i, null, stories).findViewById(R.id.cb_remove).performClick();
        }
        click(library, R.id.ll_delete);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, stories.getAdapter().getCount());
        // Story 101 is gone from the database. Story 104 stays, still a favourite, and is no
        // longer marked as read.
        assertNull(DBHandler.getInstance().searchStory("101"));
        StoryBO kept = DBHandler.getInstance().searchStory("104");
        assertTrue(kept.isFavorite());
        assertFalse(kept.isAlreadyRead());
    }

    @Test
    public void aStoryReadWhileTheLibraryIsInEditModeShowsWithItsBoxWhenTheLibraryResumes() throws Exception {
        TestSite.start();
        AbstractActivity library = (AbstractActivity) AppRun.start().getCurrentActivity();
        click(library, R.id.ll_edit);
        open(storyIntent("101"));
        // Calls onPause and onResume directly, as the tab host does when it returns to the Library
        // tab.
        ReflectionHelpers.callInstanceMethod(library, "onPause"); // the tab host's return to the Library tab
        ReflectionHelpers.callInstanceMethod(library, "onResume");
        ShadowLooper.idleMainLooper();
        ListView stories = list(library, "Library");
        // The story read while editing makes a second row, and its remove box is shown because
        // edit mode is still on.
        assertEquals(2, stories.getAdapter().getCount());
        View row = stories.getAdapter().getView(1, null, stories);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cb_remove).getVisibility());
    }

    /** A tapped push notification: Parse starts the launcher activity with the push's data. */
    static SplashActivity tap(String data) throws Exception {
        // The flags start the splash in a new task and clear the old one. UiWait.tasks() then lets
        // the splash's background work finish before the test goes on.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("com.parse.Data", data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        UiWait.tasks();
        return splash;
    }

    /** The newest activity started and not yet taken, the one in front; null if none. */
    static String started(SplashActivity splash) {
        // Robolectric removes each intent it hands back, so repeated calls walk back through the
        // activities started, newest first.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aPushForAKeptStoryWhileTheAppRunsOpensTheReaderInFrontOfTheMainScreen() throws Exception {
        TestSite.start();
        AppRun.start();
        open(storyIntent("101"));
        File chapter = new File(Constants.STORAGE_LOCATION + "/101_1.html");
        assertTrue(chapter.delete());

        SplashActivity splash = tap("{\"id\":\"101\"}");
        AlertDialog prompt = UiWait.lastAlert();
        assertEquals(VIOLIN + " is updated do you want to update it?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four seconds of looper time let the download and the splash's delay both run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent front = shadowOf(splash).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), front.getComponent().getClassName());
        // The reader was started last and the main screen before it, and nothing else was started.
        assertEquals(FanFicActivity.class.getName(), started(splash));
        assertNull(started(splash));
        BookReaderActivity reader = open(front).get();
        assertTrue(chapter.exists());
        assertTrue(text(reader, R.id.tv_chapter).startsWith(VIOLIN));

        SplashActivity again = tap("{\"id\":\"101\"}");
        // Declining the update starts only the main screen.
        UiWait.lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(FanFicActivity.class.getName(), started(again));
        assertNull(started(again));
    }

    @Test
    public void aMalformedOrUnknownPushAsksNothingAndTheMainScreenFollows() throws Exception {
        TestSite.start();
        AppRun.start();
        open(storyIntent("101"));
        AlertDialog before = UiWait.lastAlert();
        // Covers both a cut-off JSON text and a well-formed push for an id the app does not hold.
        for (String data : new String[] {"{\"id\":", "{\"id\":\"999\"}"}) {
            SplashActivity splash = tap(data);
            // At first nothing is started. The main screen follows only once three seconds of
            // looper time have run.
            assertNull(started(splash));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(FanFicActivity.class.getName(), started(splash));
        }
        // Neither push opened a dialog, since the last alert is still the one from before the
        // loop.
        assertSame(before, UiWait.lastAlert());
    }

    @Test
    public void aSplashLeftBeforeItsDelayOpensNoMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
        splash.get().onBackPressed();
        // The splash is left and destroyed before its delay runs out. After three seconds of
        // looper time it has still started nothing.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(started(splash.get()));
    }
}
