/*
 * Drives the author screens end to end against a test site that each test starts afresh. It covers
 * opening a profile from a story in Just In, showing the offline panel, following and favouriting
 * an author, and following a community. tab makes a tab current by tag and returns that tab's
 * activity, which the AuthorsRun helpers then read through its top fragment. Changes are checked
 * on both sides: on the site through siteList, and in the app through the Library lists reached by
 * libraryList. The graphics mode and the screen qualifier fix how views are drawn and sized.
 */
package com.obroria.fanfiction.authors;

import static com.obroria.fanfiction.authors.AuthorsRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The author jobs, run as a user would with the stand-in site: the profile, following authors and communities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class,
        RealTabs.AG.class, RealTabs.LAM.class})
public class AuthorJobsTest {

    // Title of the story whose author link these tests follow; that author has remote id 13 on the
    // site.
    static final String RABBIT_HOLE = "Down the Other Rabbit Hole";

    // getCurrentActivity returns the activity of the tab just made current, so the cast holds only
    // for tabs hosting an AbstractActivity.
    static AbstractActivity tab(FanFicActivity main, String tag) {
        main.getTabHost().setCurrentTabByTag(tag);
        return (AbstractActivity) main.getCurrentActivity();
    }

    @Test
    public void anAuthorsNameOpensTheProfileWithItsListsAndBio() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        AbstractActivity justIn = tab(main, "Just In");
        Fragment profile = openAuthorOf(justIn, RABBIT_HOLE);
        assertEquals("Profile", text(profile, R.id.tv_activity_title));
        assertEquals("Tea and Tangents", text(profile, R.id.tv_author_name));
        // The detail line joins the joining date, the id, the update date and the country; the
        // double space before Country is part of the expected text.
        assertEquals("Joined: " + day("2015-11-30") + " id: 13 Profile Updated: " + day("2024-03-10") + "  Country: Canada",
                text(profile, R.id.tv_author_detail));
        ImageView picture = (ImageView) view(profile, R.id.iv_author_image);
        // With nobody logged in, the picture stays the placeholder resource and the follow and
        // favourite buttons stay hidden.
        assertEquals(R.drawable.author_user_placeholder, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(profile, R.id.follow_author).getVisibility());
        assertEquals(View.GONE, view(profile, R.id.favorite_author).getVisibility());

        // Each list opened from the profile replaces the top fragment; back returns to a profile
        // that is fetched again with profile(justIn) rather than reused.
        tap(profile, R.id.rlt_my_stories);
        assertEquals("My Stories", text(top(justIn), R.id.tv_activity_title));
        assertEquals(Arrays.asList(RABBIT_HOLE, "The Consulting Detective of Wonderland", "A Study in Ashes"), titles(list(justIn)));
        back(justIn);
        tap(profile(justIn), R.id.rlt_favorite_stories);
        assertEquals(Arrays.asList("The Case of the Silent Violin", "Letters from Whitby", "The Consulting Detective of Wonderland"),
                titles(list(justIn)));
        back(justIn);
        tap(profile(justIn), R.id.rlt_bio);
        assertEquals("Bio", text(top(justIn), R.id.tv_activity_title));
        assertEquals("Mostly nonsense, written with care.", text(top(justIn), R.id.tv_author_bio));
        back(justIn);
        tap(profile(justIn), R.id.rlt_favorite_authors);
        assertEquals("Favorite Authors", text(top(justIn), R.id.tv_activity_title));
        ListView authors = list(justIn);
        assertEquals(Arrays.asList("Quillfeather"), titles(authors));
        // Clicking the first favourite author opens that author's own profile in the same tab.
        authors.performItemClick(null, 0, 0);
        assertEquals("Quillfeather", text(profile(justIn), R.id.tv_author_name));
    }

    @Test
    public void offlineTheProfileShowsThePanelAndRefreshLoadsIt() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        AbstractActivity justIn = tab(main, "Just In");
        // The Just In list is read while the network is still on, before only the profile is
        // opened offline.
        list(justIn);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before Refresh.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Fragment profile = openAuthorOf(justIn, RABBIT_HOLE);
        assertEquals(View.VISIBLE, view(profile, R.id.ll_offline_message).getVisibility());
        assertEquals(View.GONE, view(profile, R.id.ll_author_info).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Refresh loads in the background, so the test waits for the author name to be filled
        // before checking the panels.
        tap(profile, R.id.btn_refresh_author_detail);
        UiWait.until(() -> !text(profile, R.id.tv_author_name).isEmpty());
        assertEquals("Tea and Tangents", text(profile, R.id.tv_author_name));
        assertEquals(View.VISIBLE, view(profile, R.id.ll_author_info).getVisibility());
        assertEquals(View.GONE, view(profile, R.id.ll_offline_message).getVisibility());
    }

    @Test
    public void followAndFavoriteChangeTheAuthorOnTheSiteAndInTheLibrary() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        // Follow and favourite appear only after a login.
        TestLogin.logIn(main, "Quillfeather", "quill11");
        AbstractActivity justIn = tab(main, "Just In");
        Fragment profile = openAuthorOf(justIn, RABBIT_HOLE);
        assertEquals("Follow", text(profile, R.id.follow_author));
        assertEquals(View.VISIBLE, view(profile, R.id.favorite_author).getVisibility());
        // Each tap is followed by a wait for its label to flip before the next tap or any check of
        // the site.
        tap(profile, R.id.follow_author);
        waitForLabel(profile, R.id.follow_author, "Unfollow");
        tap(profile, R.id.favorite_author);
        waitForLabel(profile, R.id.favorite_author, "Unfavorite");
        // The site's followed and favourite author lists now hold the link with author id 13.
        assertTrue(siteList("follow-authors").contains("/u/13/"));
        assertTrue(siteList("fav-authors").contains("/u/13/"));
        ListView followed = libraryList(main, R.id.rlt_followed_authors);
        // The followed row carries the author's story count, 3, matching the three stories the
        // profile listed as written.
        assertEquals(3, ((AuthorBO) followed.getAdapter().getItem(row(followed, "Tea and Tangents"))).getStoriesWrittenCount());
        back((AbstractActivity) main.getCurrentActivity());
        assertTrue(titles(libraryList(main, R.id.rlt_favorite_authors)).contains("Tea and Tangents"));
        back((AbstractActivity) main.getCurrentActivity());

        // Back on Just In the profile is still on top; tapping Follow again unfollows, and the
        // author leaves both the site's list and the Library's.
        tab(main, "Just In");
        tap(profile, R.id.follow_author);
        waitForLabel(profile, R.id.follow_author, "Follow");
        assertFalse(siteList("follow-authors").contains("/u/13/"));
        assertFalse(titles(libraryList(main, R.id.rlt_followed_authors)).contains("Tea and Tangents"));
    }

    @Test
    public void aCommunitysStoryListOffersFollow() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        TestLogin.logIn(main, "Quillfeather", "quill11");
        AbstractActivity communities = tab(main, "Community Categories");
        // A category and then a community lead to that community's story list, where the
        // follow_author button follows the community.
        open(communities, "Sherlock Holmes");
        open(communities, "Gaslight and Shadows");
        Fragment stories = top(communities);
        assertEquals(View.VISIBLE, view(stories, R.id.follow_author).getVisibility());
        assertEquals("Follow", text(stories, R.id.follow_author));
        tap(stories, R.id.follow_author);
        waitForLabel(stories, R.id.follow_author, "Unfollow");
        assertTrue(siteList("follow-communities").contains("Gaslight and Shadows"));
        assertTrue(titles(libraryList(main, R.id.rlt_followed_communities)).contains("Gaslight and Shadows"));
    }
}
