package com.obroria.fanfiction.authors;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/** A user's steps on the author screens: taps, the screen on top of a tab, signing in. */
class AuthorsRun {

    /** The screen on top of the tab. */
    static Fragment top(AbstractActivity tab) {
        return tab.getSupportFragmentManager().findFragmentById(R.id.rlt_main);
    }

    static View view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    static String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    static void tap(Fragment screen, int id) {
        view(screen, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The top screen's list once it holds something. */
    static ListView list(AbstractActivity tab) {
        ListView list = (ListView) view(top(tab), R.id.lv_contents);
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The back arrow of the top screen. */
    static void back(AbstractActivity tab) {
        tap(top(tab), R.id.iv_arrow_back);
    }

    /** The titles a list shows: of stories, authors, communities or categories. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            titles.add(item instanceof StoryBO ? ((StoryBO) item).getTitle() : item instanceof AuthorBO ? ((AuthorBO) item).getTitle()
                    : item instanceof CommunityBO ? ((CommunityBO) item).getTitle() : ((CategoryBO) item).getCategoryTitle());
        }
        return titles;
    }

    static int row(ListView list, String title) {
        int row = titles(list).indexOf(title);
        assertTrue(title + " is not listed", row >= 0);
        return row;
    }

    /** Taps the row of that title and returns the list of the screen it opens. */
    static ListView open(AbstractActivity tab, String title) {
        ListView list = list(tab);
        list.performItemClick(null, row(list, title), 0);
        ShadowLooper.idleMainLooper();
        return list(tab);
    }

    /** Taps a row of the Library's header and returns the list it opens. */
    static ListView libraryList(FanFicActivity main, int id) {
        main.getTabHost().setCurrentTabByTag("Library");
        AbstractActivity library = (AbstractActivity) main.getCurrentActivity();
        ListView stories = (ListView) view(top(library), R.id.lv_contents);
        stories.getAdapter().getView(0, null, stories).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return list(library);
    }

    /** Taps the author's name in the story's row and waits for the profile. */
    static Fragment openAuthorOf(AbstractActivity tab, String storyTitle) {
        ListView list = list(tab);
        list.getAdapter().getView(row(list, storyTitle), null, list).findViewById(R.id.tv_story_author).performClick();
        return profile(tab);
    }

    /** Waits until the profile on top of the tab is loaded or shows the offline panel. */
    static Fragment profile(AbstractActivity tab) {
        ShadowLooper.idleMainLooper();
        Fragment profile = top(tab);
        UiWait.until(() -> !text(profile, R.id.tv_author_name).isEmpty()
                || view(profile, R.id.ll_offline_message).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** A date of the site's data as the profile shows it. */
    static String day(String isoDate) {
        return new SimpleDateFormat("MMM dd, yyyy").format(Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant()));
    }

    /** Waits until the button shows that word. */
    static void waitForLabel(Fragment screen, int id, String label) {
        UiWait.until(() -> label.equals(text(screen, id)));
    }

    /** One of the signed-in user's lists as the site holds it. */
    static String siteList(String list) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(System.getProperty("fanfiction.site") + "m/lists/" + list + "/").openConnection();
        get.setRequestProperty("Cookie", Constants.userBO.getUserCookies());
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
