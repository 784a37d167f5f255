package com.obroria.fanfiction;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * The browser's part of the login page, which Robolectric's WebView does not load: submits the
 * page's form for the user, keeps the session cookie in CookieManager as a browser does, and
 * reports the page it ended on to the WebView's client.
 */
public class TestLogin {

    /** Returns whether the site led the browser to the account page. */
    public static boolean signIn(WebView webView, String user, String password) throws IOException {
        String login = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection post = (HttpURLConnection) new URL(login).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(("username=" + URLEncoder.encode(user, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String location = post.getHeaderField("Location");
        String page = location == null ? login : new URL(new URL(login), location).toString();
        for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(page, cookie);
                }
            }
        }
        post.disconnect();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        return page.equals(login.replace("login.php", "acct.php"));
    }

    /** Logs in the app's way, from the Library header's Login, and waits for the sync it starts. */
    public static void logIn(FanFicActivity main, String user, String password) throws IOException {
        main.getTabHost().setCurrentTabByTag("Library");
        AbstractActivity library = (AbstractActivity) main.getCurrentActivity();
        ListView stories = (ListView) library.findViewById(R.id.lv_contents);
        stories.getAdapter().getView(0, null, stories).findViewById(R.id.ll_login).performClick();
        ShadowLooper.idleMainLooper();
        if (!signIn((WebView) library.findViewById(R.id.wv_login), user, password)) {
            throw new AssertionError("the site refused " + user);
        }
        UiWait.until(() -> Constants.USER_LOGIN_STATUS && !new PreferenceUtils().isSyncing(library));
    }
}
