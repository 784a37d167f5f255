/*
 * Drives the Search tab against data served by TestSite: submitting words in the box, paging on
 * scroll, the Search-Story filter dialog and its counter, and the kinds of result it switches
 * between. The @Before method opens tab 3, keeps its top fragment and result list in fields, and
 * clears the No Results Found alert the empty box first produces, so each test starts with no
 * alert showing. Tests submit words through searchFor and then wait through BrowseRun's shows and
 * waitRows, which hold off until no loading dialog is up.
 */
package com.obroria.fanfiction.browse;

import static com.obroria.fanfiction.browse.BrowseRun.alert;
import static com.obroria.fanfiction.browse.BrowseRun.busy;
import static com.obroria.fanfiction.browse.BrowseRun.close;
import static com.obroria.fanfiction.browse.BrowseRun.filter;
import static com.obroria.fanfiction.browse.BrowseRun.filterBy;
import static com.obroria.fanfiction.browse.BrowseRun.list;
import static com.obroria.fanfiction.browse.BrowseRun.pick;
import static com.obroria.fanfiction.browse.BrowseRun.row;
import static com.obroria.fanfiction.browse.BrowseRun.rows;
import static com.obroria.fanfiction.browse.BrowseRun.scrollToEnd;
import static com.obroria.fanfiction.browse.BrowseRun.shows;
import static com.obroria.fanfiction.browse.BrowseRun.tab;
import static com.obroria.fanfiction.browse.BrowseRun.tapRow;
import static com.obroria.fanfiction.browse.BrowseRun.text;
import static com.obroria.fanfiction.browse.BrowseRun.top;
import static com.obroria.fanfiction.browse.BrowseRun.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.SearchActivity;
import com.obroria.fanfiction.presentation.fragments.AuthorDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Search tab's jobs, run through the tab against the stand-in site; the tab opens on an empty search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class SearchJobsTest {

    // Set in openSearch; a test that goes back re-reads search and results from the tab so they
    // point at the screen then on top.
    private AbstractActivity tab;
    private Fragment search;
    private ListView results;

    @Before
    public void openSearch() {
        // The site starts before the tab opens, since opening it already sends the empty search.
        TestSite.start();
        tab = tab(3);
        search = top(tab);
        results = list(search);
        UiWait.until(() -> "No Results Found".equals(alert())); // the empty box's answer
        // Dismissed so alert() returns null until a test's own search raises a new alert.
        UiWait.lastAlert().dismiss();
    }

    /** Types the words in the box and presses the keyboard's search key. */
    private void searchFor(String words) {
        EditText box = (EditText) search.getView().findViewById(R.id.et_search);
        box.setText(words);
        // Calling onEditorAction directly runs the box's editor-action handling without a
        // keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aSearchListsMatchingStoriesAndPagesOnScrolling() {
        // Five rows make a page; scrolling to the end fetches page 2, for ten in all.
        searchFor("the");
        shows(results, R.id.tv_story_title, "Down the Other Rabbit Hole", "The Case of the Silent Violin",
                "The Consulting Detective of Wonderland", "A Letter Unsent", "A Study in Ashes");
        scrollToEnd(results);
        waitRows(results, 10);
        searchFor("the"); // a new search starts again at page 1, then page 2
        waitRows(results, 5);
        scrollToEnd(results);
        waitRows(results, 10);
        // Row 5 is the first row of page 2, so this checks page 2 was appended after the new
        // search's page 1.
        assertEquals("Fog Over Baker Street", text(row(results, 5), R.id.tv_story_title));
    }

    @Test
    public void theFilterDialogNarrowsTheResultsAndCountsTheChoices() {
        searchFor("the");
        waitRows(results, 5);
        // The counter reads 0 while no filter is chosen.
        assertEquals("0", text(search.getView(), R.id.tv_filter_count));
        DialogFragment dialog = filter(tab, search, "Search-Story");
        ListView keys = rows(dialog);
        // Before any choice, Match is key row 2.
        assertEquals("Match", text(row(keys, 2), R.id.tv_item_key));
        pick(dialog, 2, "title");
        // The back arrow leaves the option list; the dialog then reloads its keys behind its own
        // progress bar, so the test waits until that bar is gone and no loading dialog is up.
        dialog.getView().findViewById(R.id.iv_back).performClick();
        View reloading = dialog.getView().findViewById(R.id.pb_loading_filter);
        UiWait.until(() -> reloading.getVisibility() == View.GONE && !busy());
        // After the reload the chosen key is listed first, showing the chosen option's label.
        assertEquals("Match", text(row(keys, 0), R.id.tv_item_key));
        assertEquals("Title", text(row(keys, 0), R.id.tv_item_value));
        tapRow(keys, 0); // a chosen row does not open; its X resets it
        close(dialog);
        // Closing applies Match set to Title: the last two results change and the counter reads 1.
        shows(results, R.id.tv_story_title, "Down the Other Rabbit Hole", "The Case of the Silent Violin",
                "The Consulting Detective of Wonderland", "Tea at Netherfield", "The Copper Kettle");
        assertEquals("1", text(search.getView(), R.id.tv_filter_count));

        dialog = filter(tab, search, "Search-Story");
        // The X on the chosen row resets it at once without closing the dialog; the results go
        // back to the unfiltered first page and the counter to 0.
        row(rows(dialog), 0).findViewById(R.id.iv_cancel).performClick();
        shows(results, R.id.tv_story_title, "Down the Other Rabbit Hole", "The Case of the Silent Violin",
                "The Consulting Detective of Wonderland", "A Letter Unsent", "A Study in Ashes");
        assertEquals("0", text(search.getView(), R.id.tv_filter_count));
    }

    @Test
    public void anOpenFilterDialogComesBackWhenTheScreenTurnsAndStillCounts() {
        // SearchActivity is built through a controller rather than the tab host so recreate can
        // rebuild it as a screen turn does; the wait lets its first search finish.
        ActivityController<SearchActivity> searching = Robolectric.buildActivity(SearchActivity.class).setup();
        UiWait.until(() -> !busy());
        filter(searching.get(), top(searching.get()), "Search-Story");
        searching.recreate();
        AbstractActivity turned = searching.get();
        // The dialog comes from the recreated activity's fragment manager by its tag, and a pick
        // in it must still update the counter of the turned screen.
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("Search-Story");
        pick(dialog, 2, "title");
        close(dialog);
        UiWait.until(() -> "1".equals(text(top(turned).getView(), R.id.tv_filter_count)));
    }

    @Test
    public void resultsAreStoriesCommunitiesOrAuthorsAndATapOpensThem() {
        // night matches one story; tapping it starts the reader through the tab's parent activity
        // with that story, whose id is 101.
        searchFor("night");
        shows(results, R.id.tv_story_title, "The Case of the Silent Violin");
        tapRow(results, 0);
        StoryBO story = (StoryBO) shadowOf((Activity) tab.getParent()).getNextStartedActivity().getSerializableExtra("story");
        assertEquals("101", story.getStoryId());

        // Key row 0 changes the kind of result; community rows draw their title in
        // tv_community_title instead of the story title view.
        filterBy(tab, search, "Search-Story", 0, "community");
        shows(results, R.id.tv_community_title, "Night Readers");
        tapRow(results, 0);
        // A community result opens that community's stories on top of the search screen.
        Fragment community = top(tab);
        assertEquals("Night Readers", community.getTag());
        shows(list(community), R.id.tv_story_title, "Moriarty's Chessboard", "Sangre y niebla", "Letters from Whitby");
        // After back the fields are re-read from the tab, and the community results are still
        // listed.
        tab.onBackPressed();
        search = top(tab);
        results = list(search);
        shows(results, R.id.tv_community_title, "Night Readers");

        DialogFragment dialog = filter(tab, search, "Search-Story");
        // Resetting the kind key brings back the story result.
        row(rows(dialog), 0).findViewById(R.id.iv_cancel).performClick();
        shows(results, R.id.tv_story_title, "The Case of the Silent Violin");
        // With the kind set to author, a tea search lists an author whose tap opens
        // AuthorDetailFragment carrying that author as its author argument.
        filterBy(tab, search, "Search-Story", 0, "author");
        UiWait.until(() -> !busy());
        searchFor("tea");
        shows(results, R.id.tv_author_title, "Tea and Tangents");
        tapRow(results, 0);
        Fragment profile = top(tab);
        assertTrue(profile instanceof AuthorDetailFragment);
        assertEquals("Tea and Tangents", ((AuthorBO) profile.getArguments().getSerializable("author")).getTitle());
    }

    @Test
    public void anEmptyOrUnmatchedSearchShowsNoResultsAndTheXClearsTheBox() {
        // A box holding only a space gets the same No Results Found alert as an unmatched search.
        searchFor(" ");
        UiWait.until(() -> "No Results Found".equals(alert()));
        UiWait.lastAlert().dismiss();
        searchFor("xyzzy");
        UiWait.until(() -> "No Results Found".equals(alert()));
        assertEquals(0, results.getAdapter().getCount());
        // The clear X shows while the box holds text; clicking it empties the box and hides the X
        // again.
        View clear = search.getView().findViewById(R.id.iv_cancel);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", text(search.getView(), R.id.et_search));
        assertEquals(View.GONE, clear.getVisibility());
    }
}
