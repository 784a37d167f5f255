/*
 * Checks, against a test site that each test starts afresh, the account rules that the app's
 * server and sync code depend on. browserSession signs in through a WebView and reads the cookies
 * CookieManager holds for the account page. Those cookies are passed straight to FFServerBusiness
 * calls, and sizes counts the five user lists those calls download. sync runs SyncDataTask on the
 * thread pool, turns the network off from inside its progress callback when a chosen message is
 * reported, and returns the success and failure reports it collected. The last test drives the
 * Library screen through the AccountRun helpers and then reads the rows DBHandler holds.
 */
package com.obroria.fanfiction.account;

import static com.obroria.fanfiction.account.AccountRun.ACCOUNT;
import static com.obroria.fanfiction.account.AccountRun.closeMessage;
import static com.obroria.fanfiction.account.AccountRun.deleteRows;
import static com.obroria.fanfiction.account.AccountRun.loggedIn;
import static com.obroria.fanfiction.account.AccountRun.openList;
import static com.obroria.fanfiction.account.AccountRun.shown;
import static com.obroria.fanfiction.account.AccountRun.sitePage;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.AsyncTasks.SyncDataTask;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.bo.UserBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the account's jobs rest on: the session cookie, a failed sync, the stored rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class AccountRulesTest {

    /** Signs in on the login page as a browser would and returns the session's cookies. */
    static String browserSession(String user, String password) throws Exception {
        // The WebView is built on the application context, so it belongs to no activity; if
        // TestLogin.signIn fails, the assertion stops the test before any cookie is read.
        WebView browser = new WebView(RuntimeEnvironment.getApplication());
        browser.setWebViewClient(new WebViewClient());
        browser.loadUrl(Constants.LOGIN_URL);
        assertTrue(TestLogin.signIn(browser, user, password));
        // Cookies are read for the account page URL rather than the login URL, so the value is
        // what CookieManager would send to acct.php after the sign-in.
        return CookieManager.getInstance().getCookie(ACCOUNT);
    }

    // Counts, in a fixed order, favourite stories, followed stories, favourite authors, followed
    // authors and followed communities for these cookies; expected strings such as [2, 1, 1, 2, 2]
    // rely on that order.
    static int[] sizes(Context app, FFServerBusiness site, String cookies) throws Exception {
        return new int[]{site.downloadUserFavoriteStoriesList(app, cookies).size(),
                site.downloadUserFollowedStoriesList(app, cookies).size(),
                site.downloadUserFavoriteAuthorsList(app, cookies).size(),
                site.downloadUserFollowedAuthorsList(app, cookies).size(),
                site.downloadUserFollowedCommunitiesList(app, cookies).size()};
    }

    @Test
    public void everyLoggedInCallCarriesTheSessionUntilLogout() throws Exception {
        TestSite.start();
        Context app = RuntimeEnvironment.getApplication();
        String cookies = browserSession("moonlit_ink", "ink12");
        FFServerBusiness site = new FFServerBusiness();
        // The user is stored in Constants.userBO before the setters below, which are called
        // without a cookies argument.
        Constants.userBO = site.manageLoginDetail(app, cookies);
        assertEquals("12", Constants.userBO.getRemoteId());
        assertEquals("moonlit_ink", Constants.userBO.getUsername());
        assertEquals("[2, 1, 1, 2, 2]", Arrays.toString(sizes(app, site, cookies)));

        // Each toggle adds one entry to its list, so every count rises by one: [2, 1, 1, 2, 2]
        // becomes [3, 2, 2, 3, 3] with the same browser cookies.
        assertTrue(site.setStoryForFavorite(app, "103", true));
        assertTrue(site.setStoryForFollow(app, "103", true));
        assertTrue(site.setAuthorForFavorite(app, "14", true));
        assertTrue(site.setAuthorForFollow(app, "14", true));
        assertTrue(site.setCommunityForFollow(app, "3001", true));
        assertEquals("[3, 2, 2, 3, 3]", Arrays.toString(sizes(app, site, cookies)));

        // After logout the same cookie string no longer names a user: the login detail comes back
        // with an empty remote id, a new favourite is refused, and all five lists download empty.
        assertTrue(site.logoutCurrentUser(app, cookies));
        assertEquals("", site.manageLoginDetail(app, cookies).getRemoteId());
        assertFalse(site.setStoryForFavorite(app, "104", true));
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(sizes(app, site, cookies)));
    }

    /**
     * Runs a sync for Constants.userBO, the network going off when the step named by offline is
     * reported; returns what the sync reported so far, and on.
     */
    static List<String> sync(Context app, String offline) throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The list is synchronized because the callbacks may run on a different thread from the
        // one that reads the reports.
        List<String> reports = Collections.synchronizedList(new ArrayList<>());
        SyncDataTask sync = new SyncDataTask(app, new SyncDataTask.SyncDataInterface() {
            public void onSyncSuccess() {
                reports.add("success");
            }

            public void onSyncFailure() {
                reports.add("failure");
            }

            public void onProgressChange(double progress, String message) {
                // Clearing the active network in the Robolectric shadow makes the sync's next
                // network step fail; with offline null, message.equals(null) is false, so the sync
                // stays online.
                if (message.equals(offline)) shadowOf(network).setActiveNetworkInfo(null);
            }
        });
        // get waits up to 20 seconds for the background work, but callbacks can still add reports
        // after it returns, so callers wait on the list or on pending tasks before checking it.
        sync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(20, TimeUnit.SECONDS);
        return reports;
    }

    @Test
    public void aSyncThatLosesTheNetworkReportsFailureAndStoresNoList() throws Exception {
        TestSite.start();
        Context app = RuntimeEnvironment.getApplication();
        Constants.userBO = new UserBO();
        Constants.userBO.setUserCookies(browserSession("Quillfeather", "quill11"));
        // The network goes off as soon as the user-details step is reported.
        List<String> reports = sync(app, "Downloading user details");

        // One report, a failure, and every stored list is empty: the failed sync is expected to
        // leave no partial list behind.
        assertEquals(asList("failure"), reports);
        UserBusiness stored = new UserBusiness();
        assertTrue(stored.getFavoriteStoriesList(0).isEmpty());
        assertTrue(stored.getFollowedStoriesList(0).isEmpty());
        assertTrue(stored.getFavoriteAuthorsList().isEmpty());
        assertTrue(stored.getFollowedCommunitiesList(0).isEmpty());
    }

    @Test
    public void aSyncThatLosesTheNetworkAmongKeptStoriesReportsOneFailureAndNoSuccess() throws Exception {
        TestSite.start();
        Context app = RuntimeEnvironment.getApplication();
        Constants.userBO = new UserBO();
        Constants.userBO.setUserCookies(browserSession("Quillfeather", "quill11"));
        // A first sync with offline null never drops the network and fills the stored stories;
        // success can arrive after get returns, hence the wait.
        List<String> first = sync(app, null);
        UiWait.until(() -> first.contains("success"));

        // This time the network drops while stories are downloading, with stories already kept
        // from the first run; exactly one failure and no success are expected.
        List<String> reports = sync(app, "Downloading stories from server");
        // Lets any reports still queued arrive before the list is compared.
        UiWait.tasks();
        assertEquals(asList("failure"), reports);
    }

    @Test
    public void aFavouriteTheSiteRefusesToRemoveStillLeavesTheStoredRowUnfavourited() throws Exception {
        TestSite.start();
        AbstractActivity library = (AbstractActivity) AppRun.start().getCurrentActivity();
        loggedIn(library);
        List<String> favourites = openList(library, R.id.rlt_favorite_stories);
        // Logs the browser's session out on the site itself, so the app's later request to remove
        // the favourite is refused.
        sitePage("logout.php", null);

        // Story 105 leaves the list shown, leaving 112 and 103, even though the site refused and
        // the message says so.
        deleteRows(library, favourites.indexOf("105"));
        closeMessage("Some Stories cannot be deleted");
        assertEquals(asList("112", "103"), shown(library));
        List<StoryBO> rows = new ArrayList<>();
        // Scans every stored story rather than searching by id, so a duplicate row for 105 would
        // be counted: exactly one row must remain, no longer a favourite but still followed.
        for (StoryBO story : DBHandler.getInstance().getStoriesList()) {
            if (story.getStoryId().equals("105")) rows.add(story);
        }
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).isFavorite());
        assertTrue(rows.get(0).isFollowed());
    }
}
