package com.obroria.fanfiction.account;

import static com.obroria.fanfiction.account.AccountRun.SYNCED;
import static com.obroria.fanfiction.account.AccountRun.closeMessage;
import static com.obroria.fanfiction.account.AccountRun.deleteRows;
import static com.obroria.fanfiction.account.AccountRun.headerText;
import static com.obroria.fanfiction.account.AccountRun.list;
import static com.obroria.fanfiction.account.AccountRun.logIn;
import static com.obroria.fanfiction.account.AccountRun.loggedIn;
import static com.obroria.fanfiction.account.AccountRun.openList;
import static com.obroria.fanfiction.account.AccountRun.shown;
import static com.obroria.fanfiction.account.AccountRun.siteList;
import static com.obroria.fanfiction.account.AccountRun.sitePage;
import static com.obroria.fanfiction.account.AccountRun.tap;
import static com.obroria.fanfiction.account.AccountRun.tapHeader;
import static com.obroria.fanfiction.account.AccountRun.top;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.activities.LibraryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account's jobs from the Library tab, run as a user would with the stand-in site. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class AccountJobsTest {

    // TestSite.start runs before the app starts, so every test begins with fresh site data. The
    // current tab right after start is the Library.
    static AbstractActivity library() {
        TestSite.start();
        return (AbstractActivity) AppRun.start().getCurrentActivity();
    }

    static List<String> sorted(List<String> ids) {
        // Sorts a copy, leaving the caller's list unchanged. Used where the list order is not what
        // the test checks.
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    static void back(AbstractActivity tab) {
        tab.onBackPressed();
        // Idling the main looper lets the back navigation finish before the next step reads the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logInShowsTheUserInTheHeaderAndSyncs() throws Exception {
        AbstractActivity library = library();
        // The wrong password "quill12" is refused. Going back closes the login page, and the
        // header still offers Login.
        assertFalse(logIn(library, "Quillfeather", "quill12"));
        back(library);
        assertEquals("Login", headerText(library, R.id.tv_login));

        // The right password logs in and starts a sync. closeMessage(SYNCED) dismisses the message
        // shown when the sync ends.
        assertTrue(logIn(library, "Quillfeather", "quill11"));
        closeMessage(SYNCED);
        assertEquals("Logout", headerText(library, R.id.tv_login));
        assertEquals("Quillfeather", headerText(library, R.id.tv_author_name));
        // Id 11 with 4 stories matches the four ids in the user's own-stories list (101, 102, 108,
        // 118).
        assertEquals("id: 11 - Stories: 4", headerText(library, R.id.tv_author_id));
        // The minutes since the last sync read 0 because the sync just ended.
        assertEquals("Last sync: 0 m ago", headerText(library, R.id.tv_last_sync));
    }

    @Test
    public void theLoginPageComesBackWhenTheScreenTurnsAndStillLogsIn() throws Exception {
        TestSite.start();
        AppRun.start();
        // A LibraryActivity is built outside the tabs so it can be recreated, as when the screen
        // turns. After recreate, tab.get() returns the new instance, whose top fragment must again
        // be the login page.
        ActivityController<LibraryActivity> tab = Robolectric.buildActivity(LibraryActivity.class).setup();
        tapHeader(tab.get(), R.id.ll_login);
        ShadowLooper.idleMainLooper();
        tab.recreate();
        AbstractActivity library = tab.get();
        assertTrue(TestLogin.signIn((WebView) top(library).getView().findViewById(R.id.wv_login), "Quillfeather", "quill11"));
        closeMessage(SYNCED);
        assertEquals("Logout", headerText(library, R.id.tv_login));
    }

    @Test
    public void syncNowFetchesWhatChangedOnTheSiteAndOfflineSaysNoInternet() throws Exception {
        AbstractActivity library = library();
        loggedIn(library);
        // Changes the site between syncs: story 104 is added to the favourites and community 3001
        // is removed from the follows.
        sitePage("lists/fav-stories/", "id=104&act=add");
        sitePage("lists/follow-communities/", "id=3001&act=remove");
        new File(Constants.STORAGE_LOCATION + "/112_1.html").delete(); // a kept favourite to download again

        tapHeader(library, R.id.rlt_sync_data);
        // While the sync runs, the header label changes to "Sync in progress".
        assertTrue(headerText(library, R.id.tv_sync_now).startsWith("Sync in progress"));
        closeMessage(SYNCED);
        assertEquals("Sync Now", headerText(library, R.id.tv_sync_now));
        assertTrue(DBHandler.getInstance().searchStory("104").isFavorite());
        // Story 112 stays a favourite and its deleted chapter file is downloaded again. The newly
        // added 104 is stored and downloaded as well.
        assertTrue(DBHandler.getInstance().searchStory("112").isFavorite());
        assertTrue(new File(Constants.STORAGE_LOCATION + "/112_1.html").exists());
        assertTrue(new File(Constants.STORAGE_LOCATION + "/104_1.html").exists());
        // Of the two followed communities (3001 and 3005), only one remains after 3001 is removed
        // on the site.
        assertEquals(1, new UserBusiness().getFollowedCommunitiesList(0).size());

        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the sync shows the "No Internet Access" toast and the label
        // stays "Sync Now".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapHeader(library, R.id.rlt_sync_data);
        UiWait.until(() -> "No Internet Access".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sync Now", headerText(library, R.id.tv_sync_now));
    }

    @Test
    public void theHeaderOpensTheUsersListsAsTheSyncStoredThem() throws Exception {
        AbstractActivity library = library();
        loggedIn(library);
        // The own-stories and favourite-authors lists are compared sorted. The other lists are
        // compared in the order they are shown.
        assertEquals(asList("101", "102", "108", "118"), sorted(openList(library, R.id.rlt_my_stories)));
        back(library);
        assertEquals(asList("109", "105"), openList(library, R.id.rlt_followed_stories));
        back(library);
        assertEquals(asList("12", "14"), sorted(openList(library, R.id.rlt_favorite_authors)));
        back(library);
        assertEquals(asList("12"), openList(library, R.id.rlt_followed_authors));
        back(library);
        assertEquals(asList("3001", "3005"), openList(library, R.id.rlt_followed_communities));
        back(library);

        // Favourites are shown as 112, 105, 103. The sort dialog, tagged "Favorite Stories-Story",
        // gets its first two options clicked. After the dialog closes and one second passes, the
        // list reads 103, 105, 112.
        assertEquals(asList("112", "105", "103"), openList(library, R.id.rlt_favorite_stories));
        tap(library, R.id.ll_filter);
        DialogFragment sort = (DialogFragment) library.getSupportFragmentManager().findFragmentByTag("Favorite Stories-Story");
        ListView rows = (ListView) sort.getView().findViewById(R.id.lv_filters);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // Walks up from the options list to the nearest ancestor that has a click listener, and
        // clicks it to close the dialog.
        View outside = rows;
        while (!outside.hasOnClickListeners()) outside = (View) outside.getParent();
        outside.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(asList("103", "105", "112"), shown(library));
    }

    @Test
    public void deleteInAListRemovesTheEntryOnTheSiteAndInTheApp() throws Exception {
        AbstractActivity library = library();
        loggedIn(library);
        List<String> favourites = openList(library, R.id.rlt_favorite_stories);
        // Deletes the row that currently shows story 105, whatever its position.
        deleteRows(library, favourites.indexOf("105"));
        UiWait.until(() -> !shown(library).contains("105"));
        // The site's favourite list loses 105, while the stored story keeps its followed mark.
        assertEquals(asList("103", "112"), siteList("fav-stories"));
        StoryBO story = DBHandler.getInstance().searchStory("105");
        assertFalse(story.isFavorite());
        assertTrue(story.isFollowed());
        back(library);

        assertEquals(asList("12"), openList(library, R.id.rlt_followed_authors));
        // Deleting the only followed author empties the site's follow list. The site's
        // favourite-authors list still holds 12 and 14.
        deleteRows(library, 0);
        closeMessage("Successfully deleted");
        UiWait.until(() -> shown(library).isEmpty());
        assertTrue(siteList("follow-authors").isEmpty());
        assertEquals(asList("12", "14"), siteList("fav-authors"));
        back(library);

        openList(library, R.id.rlt_followed_communities);
        // Row 0 is community 3001, so only 3005 should remain both on screen and on the site.
        deleteRows(library, 0);
        UiWait.until(() -> shown(library).equals(asList("3005")));
        assertEquals(asList("3005"), siteList("follow-communities"));
    }

    @Test
    public void logoutEndsTheSessionAndTheLibraryKeepsWorking() throws Exception {
        AbstractActivity library = library();
        loggedIn(library);
        StoryBO mine = new StoryBO();
        mine.setStoryId("101");
        Intent read = new Intent(library, BookReaderActivity.class).putExtra("story", mine);
        // Opening story 101 in the reader and then refreshing brings the Library list to two rows.
        Robolectric.buildActivity(BookReaderActivity.class, read).setup();
        tap(library, R.id.ll_list_refresh);
        UiWait.until(() -> list(library).getAdapter().getCount() == 2);

        // While logged in, the header's Login row logs out.
        tapHeader(library, R.id.ll_login);
        closeMessage("You have been logged out");
        assertEquals("Login", headerText(library, R.id.tv_login));
        // After logout, sitePage returns null for the account page.
        assertNull(sitePage("acct.php", null));

        // After logout, deleting row 1 still works: the list returns to one row and story 101
        // leaves storage.
        deleteRows(library, 1);
        UiWait.until(() -> list(library).getAdapter().getCount() == 1);
        assertNull(DBHandler.getInstance().searchStory("101"));
    }
}
