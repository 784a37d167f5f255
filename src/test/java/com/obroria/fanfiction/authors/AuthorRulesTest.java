/*
 * Checks rules underneath the author screens against a test site that each test starts afresh. The
 * rules are: what downloadAuthorDetails fills into an author; that nothing can be followed while
 * logged out; that a refused toggle leaves the label and the stored row unchanged; and that marks
 * received from the sync clear one at a time. utc builds the midnight-UTC dates that parsed
 * profile dates are compared with. storyLine flattens stories into text, and channels reads the
 * push channels of the current Parse installation.
 */
package com.obroria.fanfiction.authors;

import static com.obroria.fanfiction.authors.AuthorJobsTest.RABBIT_HOLE;
import static com.obroria.fanfiction.authors.AuthorJobsTest.tab;
import static com.obroria.fanfiction.authors.AuthorsRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestLogin;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.FanFicActivity;
import com.parse.ParseInstallation;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the author jobs rest on: what a profile holds, marks the site refuses, marks cleared one by one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class,
        RealTabs.AG.class, RealTabs.LAM.class})
public class AuthorRulesTest {

    // For example, "2014-01-02" becomes the start of that day in UTC, so the comparison does not
    // depend on the machine's time zone.
    static Date utc(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    // Each line holds the id, the title, "by", and the author's remote id and name, so one string
    // checks a story and its author together.
    static List<String> storyLine(List<StoryBO> stories) {
        List<String> line = new ArrayList<>();
        for (StoryBO story : stories) {
            line.add(story.getStoryId() + " " + story.getTitle() + " by " + story.getAuthorBO().getRemoteId() + " " + story.getAuthorBO().getTitle());
        }
        return line;
    }

    // The tests read author_12 here: it stays while author 12 is followed or favoured and goes
    // once neither mark is left.
    static List<?> channels() {
        return ParseInstallation.getCurrentInstallation().getList("channels");
    }

    @Test
    public void aProfileGivesTheSitesFieldsDatesAndLists() throws Exception {
        TestSite.start();
        AuthorBO author = new AuthorBO();
        author.setRemoteId("11");
        // Only the remote id is set beforehand; the method fills in the author it was given and
        // returns that same object.
        AuthorBO profile = new FFServerBusiness().downloadAuthorDetails(RuntimeEnvironment.getApplication(), author);
        assertSame(author, profile);
        assertEquals("Quillfeather", author.getTitle());
        assertEquals("United Kingdom", author.getCountry());
        // Flag and image URLs are checked by their protocol-relative start and their path end, so
        // the host is not part of the expectation.
        assertTrue(author.getCountryURL(), author.getCountryURL().startsWith("//") && author.getCountryURL().endsWith("/img/flag/United-Kingdom/"));
        assertTrue(author.getImageUrl(), author.getImageUrl().startsWith("//") && author.getImageUrl().endsWith("/img/u/11/"));
        assertEquals("I write detectives, fog and the occasional fairy. Tea is compulsory.", author.getAutoBioGraphy());
        assertEquals(utc("2014-01-02"), author.getJoiningDate());
        assertEquals(utc("2025-02-01"), author.getUpdateDate());
        // Written stories all carry the profile's own author, while each favourite story carries
        // its own author's id and name.
        assertEquals(Arrays.asList("101 The Case of the Silent Violin by 11 Quillfeather", "102 Fog Over Baker Street by 11 Quillfeather",
                "108 Puck's Wager by 11 Quillfeather", "118 Moriarty's Chessboard by 11 Quillfeather"), storyLine(author.getListStoriesWritten()));
        assertEquals(Arrays.asList("103 A Letter Unsent by 12 moonlit_ink", "105 Down the Other Rabbit Hole by 13 Tea and Tangents",
                "112 Lanterns at Dusk by 14 Rosalind Vale"), storyLine(author.getListFavoriteStories()));
        List<AuthorBO> favorites = author.getListFavoriteAuthors();
        // Each favourite author comes with its story count, 3 for both.
        assertEquals(2, favorites.size());
        assertEquals("12 moonlit_ink 3", favorites.get(0).getRemoteId() + " " + favorites.get(0).getTitle() + " " + favorites.get(0).getStoriesWrittenCount());
        assertEquals("14 Rosalind Vale 3", favorites.get(1).getRemoteId() + " " + favorites.get(1).getTitle() + " " + favorites.get(1).getStoriesWrittenCount());
    }

    @Test
    public void noControlShowsLoggedOutAndAToggleTheSiteRefusesChangesNothing() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        AbstractActivity communities = tab(main, "Community Categories");
        open(communities, "Sherlock Holmes");
        open(communities, "Gaslight and Shadows");
        // While logged out, the community's follow button is hidden.
        assertEquals(View.GONE, view(top(communities), R.id.follow_author).getVisibility());

        TestLogin.logIn(main, "Quillfeather", "quill11");
        Fragment profile = openAuthorOf(tab(main, "Just In"), RABBIT_HOLE);
        // Restarting the site drops its sessions while the app still holds its login, so the
        // follow request is refused: a toast appears, the label stays Follow and author 13 stays
        // unfollowed in the database.
        TestSite.start(); // the site starts over: the session is gone
        tap(profile, R.id.follow_author);
        UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not update the author. Try again", ShadowToast.getTextOfLatestToast());
        assertEquals("Follow", text(profile, R.id.follow_author));
        assertFalse(DBHandler.getInstance().searchAuthor("13").isFollowed());
    }

    @Test
    public void marksFromTheSyncShowAndClearOneByOne() throws Exception {
        TestSite.start();
        FanFicActivity main = AppRun.start();
        TestLogin.logIn(main, "Quillfeather", "quill11");
        // After login the sync has subscribed to author 12's channel.
        assertTrue(channels().contains("author_12"));
        AbstractActivity library = tab(main, "Library");
        // Opens followed authors in the Library and clicks author 12's row, found by its title.
        libraryList(main, R.id.rlt_followed_authors).performItemClick(null, row(list(library), "moonlit_ink"), 0);
        Fragment profile = profile(library);
        assertEquals("Unfollow", text(profile, R.id.follow_author));
        assertEquals("Unfavorite", text(profile, R.id.favorite_author));
        // Unfollowing keeps the favourite mark: the stored row, the site's lists and the channel
        // all still treat author 12 as a favourite.
        tap(profile, R.id.follow_author);
        waitForLabel(profile, R.id.follow_author, "Follow");
        assertEquals("Unfavorite", text(profile, R.id.favorite_author));
        AuthorBO stored = DBHandler.getInstance().searchAuthor("12");
        assertFalse(stored.isFollowed());
        assertTrue(stored.isFavorite());
        assertTrue(channels().contains("author_12"));
        assertFalse(siteList("follow-authors").contains("/u/12/"));
        assertTrue(siteList("fav-authors").contains("/u/12/"));
        tap(profile, R.id.favorite_author);
        waitForLabel(profile, R.id.favorite_author, "Favorite");
        // The channel goes only once the favourite is cleared too; its removal can lag behind the
        // label, hence the wait.
        UiWait.until(() -> !channels().contains("author_12"));
        // Two steps back leave the profile and the followed-authors list.
        back(library);
        back(library);

        // The same rule for a community: followed after the sync, unfollowed from its story list,
        // then gone from both the site and the Library list.
        libraryList(main, R.id.rlt_followed_communities);
        open(library, "Baker Street Irregulars");
        Fragment stories = top(library);
        assertEquals("Unfollow", text(stories, R.id.follow_author));
        tap(stories, R.id.follow_author);
        waitForLabel(stories, R.id.follow_author, "Follow");
        assertFalse(siteList("follow-communities").contains("Baker Street Irregulars"));
        back(library);
        back(library);
        assertFalse(titles(libraryList(main, R.id.rlt_followed_communities)).contains("Baker Street Irregulars"));
    }
}
