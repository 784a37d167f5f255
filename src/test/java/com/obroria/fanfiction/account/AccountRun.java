package com.obroria.fanfiction.account;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Library tab's account header as a user meets it, and the site's side of the account. */
class AccountRun {

    static final String ACCOUNT = Constants.LOGIN_URL.replace("login.php", "acct.php");
    static final String SYNCED = "Your synchronization with FanFiction.net was successful";

    /** The screen a tab shows now. */
    static Fragment top(AbstractActivity tab) {
        return tab.getSupportFragmentManager().findFragmentById(R.id.rlt_main);
    }

    static ListView list(AbstractActivity tab) {
        return (ListView) top(tab).getView().findViewById(R.id.lv_contents);
    }

    /** The Library's header row as the list draws it now: once the list is up, nothing queued runs first. */
    static View header(AbstractActivity library) {
        if (top(library).getView() == null || list(library).getAdapter() == null) {
            UiWait.until(() -> top(library).getView() != null && list(library).getAdapter() != null);
        }
        ListView list = list(library);
        return list.getAdapter().getView(0, null, list);
    }

    static String headerText(AbstractActivity library, int id) {
        return ((TextView) header(library).findViewById(id)).getText().toString();
    }

    /** The ids of the entries the list on screen shows (stories, authors or communities), in order. */
    static List<String> shown(AbstractActivity tab) {
        ListAdapter adapter = list(tab).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object entry = adapter.getItem(i);
            ids.add(entry instanceof StoryBO ? ((StoryBO) entry).getStoryId()
                    : entry instanceof AuthorBO ? ((AuthorBO) entry).getRemoteId() : ((CommunityBO) entry).getCommunityID());
        }
        return ids;
    }

    /** Opens one of the user's lists from the Library's header and waits for it to load. */
    static List<String> openList(AbstractActivity library, int id) {
        tapHeader(library, id);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UiWait.until(() -> list(library).getAdapter() != null);
        return shown(library);
    }

    /** Taps a part of the header; the screen is left as the tap leaves it (nothing queued has run). */
    static void tapHeader(AbstractActivity library, int id) {
        header(library).findViewById(id).performClick();
    }

    static void tap(AbstractActivity tab, int id) {
        top(tab).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the header's Login and signs in on the login page; returns whether the site accepted. */
    static boolean logIn(AbstractActivity library, String user, String password) throws IOException {
        tapHeader(library, R.id.ll_login);
        ShadowLooper.idleMainLooper();
        WebView page = (WebView) top(library).getView().findViewById(R.id.wv_login);
        boolean in = TestLogin.signIn(page, user, password);
        ShadowLooper.idleMainLooper();
        return in;
    }

    /** Logs Quillfeather in from the header and waits for the sync that follows; closes its message. */
    static void loggedIn(AbstractActivity library) throws IOException {
        logIn(library, "Quillfeather", "quill11");
        closeMessage(SYNCED);
    }

    /** The dialog showing this message, or null. */
    static Dialog showing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the message to show and closes it; lets the second pass in which the Library redraws its list. */
    static void closeMessage(String message) {
        UiWait.until(() -> showing(message) != null);
        showing(message).dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Ticks the rows of the list on screen in edit mode and taps Delete. */
    static void deleteRows(AbstractActivity tab, int... rows) {
        tap(tab, R.id.ll_edit);
        ListView list = list(tab);
        for (int row : rows) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.cb_remove).performClick();
        }
        tap(tab, R.id.ll_delete);
    }

    /**
     * A member page of the site as the browser's session sees it, after posting the form fields
     * if any are given; null when the site sends the browser to sign in.
     */
    static String sitePage(String path, String form) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(new URL(ACCOUNT), "/m/" + path).openConnection();
        request.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(ACCOUNT);
        if (cookie != null) request.setRequestProperty("Cookie", cookie);
        if (form != null) {
            request.setDoOutput(true);
            request.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (request.getResponseCode() != 200) return null;
        try (InputStream in = request.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The ids in one of the account's lists on the site (fav-stories, follow-authors, ...). */
    static List<String> siteList(String list) throws IOException {
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("name=\"id\" value=\"(\\d+)\"").matcher(sitePage("lists/" + list + "/", null));
        while (m.find()) ids.add(m.group(1));
        return ids;
    }
}
