/*
 * Drives the Just In, Browse and Communities tabs and a list's search box through real taps and
 * dialogs, against data served by TestSite, which the @Before method starts before every test.
 * Each test opens a tab or builds an activity, reaches the top fragment and its list through
 * BrowseRun, and asserts on the texts the adapter draws for each row. Every filter change follows
 * one order: filter finds the dialog by its tag, pick taps a key row and then an option by its
 * tag, and close applies the choice. Waits go through shows and waitRows, which hold off until no
 * loading dialog is up, so assertions run on a settled list.
 */
package com.obroria.fanfiction.browse;

import static com.obroria.fanfiction.browse.BrowseRun.alert;
import static com.obroria.fanfiction.browse.BrowseRun.busy;
import static com.obroria.fanfiction.browse.BrowseRun.column;
import static com.obroria.fanfiction.browse.BrowseRun.filter;
import static com.obroria.fanfiction.browse.BrowseRun.filterBy;
import static com.obroria.fanfiction.browse.BrowseRun.list;
import static com.obroria.fanfiction.browse.BrowseRun.close;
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.obroria.fanfiction.AppRun;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.RealTabs;
import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.UiWait;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.JustinActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Just In, Browse, Communities and the search box of a list, run through the tabs against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TH.class, RealTabs.TS.class, RealTabs.TA.class, RealTabs.AG.class, RealTabs.LAM.class})
public class BrowseJobsTest {

    // Runs before every test so each one starts against a freshly started site; the titles, counts
    // and pages asserted below are that site's data.
    @Before
    public void site() {
        TestSite.start();
    }

    @Test
    public void justInListsTheNewestStoriesFiltersThemAndRefreshes() {
        // The current network info is kept so it can be put back once the offline case is checked;
        // setting it to null makes the first load see no connection.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Opening tab 1 starts the first load while offline, which must end in the No Internet
        // Connection alert with an empty adapter.
        AbstractActivity tab = tab(1);
        Fragment justIn = top(tab);
        ListView stories = list(justIn);
        UiWait.until(() -> "No Internet Connection".equals(alert()));
        assertEquals(0, stories.getAdapter().getCount());
        // Dismissed so the later wait for No Results Found reads a new alert rather than this one
        // still showing.
        UiWait.lastAlert().dismiss();

        shadowOf(net).setActiveNetworkInfo(online);
        // With the connection back, the refresh row reloads the list, and 18 rows is the full
        // newest list the site returns.
        justIn.getView().findViewById(R.id.ll_list_refresh).performClick();
        waitRows(stories, 18);
        assertEquals("Moriarty's Chessboard", text(row(stories, 0), R.id.tv_story_title));
        assertEquals("Quillfeather", text(row(stories, 0), R.id.tv_story_author));
        assertTrue(text(row(stories, 0), R.id.tv_story_discription).startsWith("Every crime in London"));
        assertTrue(text(row(stories, 0), R.id.tv_story_details).startsWith("Sherlock Holmes - Rated: M - English"));

        // The dialog is looked up by its tag; its key rows are Type, Category and Language in that
        // order, which fixes the key row indexes used below.
        DialogFragment dialog = filter(tab, justIn, "Justin-Story");
        assertEquals(Arrays.asList("Type", "Category", "Language"), column(rows(dialog), R.id.tv_item_key));
        // Option tagged 3 under Type; close applies it and leaves two stories.
        pick(dialog, 0, "3");
        close(dialog);
        shows(stories, R.id.tv_story_title, "The Consulting Detective of Wonderland", "Sangre y niebla");
        // Choices add up: Language option 2 narrows the two Type-filtered stories to one, and the
        // counter then reads 2 after the two choices.
        filterBy(tab, justIn, "Justin-Story", 2, "2");
        shows(stories, R.id.tv_story_title, "Sangre y niebla");
        assertEquals("2", text(justIn.getView(), R.id.tv_filter_count));
        // A Category option that no story matches empties the list, and the screen reports it with
        // the No Results Found alert.
        filterBy(tab, justIn, "Justin-Story", 1, "201");
        UiWait.until(() -> "No Results Found".equals(alert()));
        assertEquals(0, stories.getAdapter().getCount());
    }

    @Test
    public void anOpenFilterDialogComesBackWhenTheScreenTurnsAndStillFilters() {
        AppRun.start();
        // The activity is built through a controller rather than the tab host so recreate can tear
        // it down and rebuild it as a screen turn does.
        ActivityController<JustinActivity> justIn = Robolectric.buildActivity(JustinActivity.class).setup();
        waitRows(list(top(justIn.get())), 18);
        // Opened only after the first 18 rows arrive, so the dialog belongs to a loaded screen
        // when the activity is recreated.
        filter(justIn.get(), top(justIn.get()), "Justin-Story");
        justIn.recreate();
        AbstractActivity turned = justIn.get();
        waitRows(list(top(turned)), 18); // the turned screen loads its list again
        // The dialog is fetched from the new activity's fragment manager by its tag; null here
        // would mean it was not restored.
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("Justin-Story");
        // Picking in the restored dialog must filter the rebuilt list to the same two stories as
        // before the turn.
        pick(dialog, 0, "3");
        close(dialog);
        shows(list(top(turned)), R.id.tv_story_title, "The Consulting Detective of Wonderland", "Sangre y niebla");
    }

    @Test
    public void browseOpensACategoryWhoseStoriesPageAndFilter() {
        // Tab 2 lists categories with their story counts, in the site's order.
        AbstractActivity tab = tab(2);
        ListView categories = list(top(tab));
        shows(categories, R.id.tv_category_title, "Sherlock Holmes", "Pride and Prejudice", "Alice in Wonderland", "Dracula", "Treasure Island");
        assertEquals(Arrays.asList("6", "2", "1", "1", "0"), column(categories, R.id.tv_category_stories_count));
        // The category screen the tap opens is tagged with the category's title.
        tapRow(categories, 0);
        Fragment holmes = top(tab);
        assertEquals("Sherlock Holmes", holmes.getTag());
        ListView stories = list(holmes);
        // Five rows is the first page; scrolling to the end asks for the next page, which adds the
        // sixth.
        waitRows(stories, 5);
        scrollToEnd(stories);
        waitRows(stories, 6);
        assertEquals("A Study in Ashes", text(row(stories, 5), R.id.tv_story_title));

        DialogFragment dialog = filter(tab, holmes, "Browse-Story");
        // Key row 5 is language, so the pick below chooses a language option.
        assertEquals("language", text(row(rows(dialog), 5), R.id.tv_item_key));
        pick(dialog, 5, "4");
        close(dialog);
        shows(stories, R.id.tv_story_title, "Der Brief aus Prag");
        assertEquals("1", text(holmes.getView(), R.id.tv_filter_count));
        scrollToEnd(stories); // the one page ends: no more pages for this filter
        // Waits until no loading dialog is up, so the next filter is not applied while a request
        // from the scroll is still running.
        UiWait.until(() -> !busy());
        // Choosing option 0 under language returns the list to a first page of 5.
        filterBy(tab, holmes, "Browse-Story", 5, "0");
        waitRows(stories, 5);
        scrollToEnd(stories); // a new filter pages again from page 2
        waitRows(stories, 6);
    }

    @Test
    public void browseFilterSortsSwitchesCategoryAndOpensCrossovers() {
        AbstractActivity tab = tab(2);
        Fragment root = top(tab);
        ListView categories = list(root);
        waitRows(categories, 5);
        // Key row 1 with option 2 keeps the same five categories but reorders them.
        filterBy(tab, root, "Browse-Categories", 1, "2");
        shows(categories, R.id.tv_category_title, "Treasure Island", "Sherlock Holmes", "Pride and Prejudice", "Dracula", "Alice in Wonderland");
        // Key row 2 switches the set of categories: play lists other titles, and book brings the
        // earlier set back before the crossovers choice.
        filterBy(tab, root, "Browse-Categories", 2, "play");
        shows(categories, R.id.tv_category_title, "Romeo and Juliet", "Hamlet", "A Midsummer Night's Dream");
        filterBy(tab, root, "Browse-Categories", 2, "book");
        // Key row 0 set to crossovers keeps three categories, and the counter then reads 2.
        filterBy(tab, root, "Browse-Categories", 0, "crossovers");
        shows(categories, R.id.tv_category_title, "Sherlock Holmes", "Dracula", "Alice in Wonderland");
        assertEquals("2", text(root.getView(), R.id.tv_filter_count));

        // In crossover mode a category tap opens the Crossover With screen, whose row 0 lists
        // every crossover of that category, so row 1 is the partner Alice in Wonderland.
        tapRow(categories, 0);
        Fragment with = top(tab);
        assertEquals("Crossover With", with.getTag());
        ListView partners = list(with);
        shows(partners, R.id.tv_category_title, "All Sherlock Holmes Crossovers", "Alice in Wonderland", "Dracula");
        tapRow(partners, 1);
        Fragment crossover = top(tab);
        assertEquals("Alice in Wonderland", crossover.getTag());
        shows(list(crossover), R.id.tv_story_title, "The Consulting Detective of Wonderland");
    }

    @Test
    public void communitiesListCategoriesThenPagedCommunitiesWithSortAndLanguage() {
        // Tab 4 first lists community categories.
        AbstractActivity tab = tab(4);
        Fragment root = top(tab);
        ListView categories = list(root);
        shows(categories, R.id.tv_category_title, "Sherlock Holmes", "Alice in Wonderland", "Pride and Prejudice");
        // Key row 1 option 1 orders the categories by title.
        filterBy(tab, root, "Community-Categories", 1, "1");
        shows(categories, R.id.tv_category_title, "Alice in Wonderland", "Pride and Prejudice", "Sherlock Holmes");
        // Option general/0/3 under key row 0 does not filter in place: it opens a new screen
        // tagged General Communities, so the test waits for the top fragment to change.
        filterBy(tab, root, "Community-Categories", 0, "general/0/3");
        UiWait.until(() -> "General Communities".equals(top(tab).getTag()));

        Fragment general = top(tab);
        ListView communities = list(general);
        shows(communities, R.id.tv_community_title, "Finished Stories Only", "Crossover Corner", "Lecturas en espa\u00f1ol", "Lesezimmer", "Night Readers");
        // Waiting for no loading dialog after the refresh keeps the scroll below from running
        // against a list that is still reloading.
        general.getView().findViewById(R.id.ll_list_refresh).performClick();
        UiWait.until(() -> !busy());
        // Five rows then seven after scrolling, so the second page holds two communities.
        scrollToEnd(communities);
        waitRows(communities, 7);
        // On this screen key row 0 option 4 reorders the communities, then key row 1 option 4
        // narrows them to one, and the counter reads 2.
        filterBy(tab, general, "Community-List", 0, "4");
        shows(communities, R.id.tv_community_title, "Night Readers", "Works in Progress", "Lecturas en espa\u00f1ol", "Crossover Corner", "One Chapter Wonders");
        filterBy(tab, general, "Community-List", 1, "4");
        shows(communities, R.id.tv_community_title, "Lesezimmer");
        assertEquals("2", text(general.getView(), R.id.tv_filter_count));
    }

    @Test
    public void aCommunityListsItsStoriesWithTheSitesFilters() {
        AbstractActivity tab = tab(4);
        ListView categories = list(top(tab));
        waitRows(categories, 3);
        // The first category opens its communities, and the first community opens its story list,
        // tagged with the community's name.
        tapRow(categories, 0);
        ListView communities = list(top(tab));
        shows(communities, R.id.tv_community_title, "Baker Street Irregulars", "Gaslight and Shadows");
        tapRow(communities, 0);
        Fragment community = top(tab);
        assertEquals("Baker Street Irregulars", community.getTag());
        ListView stories = list(community);
        shows(stories, R.id.tv_story_title, "The Consulting Detective of Wonderland", "Fog Over Baker Street", "The Copper Kettle",
                "The Case of the Silent Violin", "A Study in Ashes");
        DialogFragment dialog = filter(tab, community, "Community-Story");
        // A community's story filter has these seven keys in this order, so row 3 is genre.
        assertEquals(Arrays.asList("sort", "time-range", "rating", "genre", "length", "status", "language"), column(rows(dialog), R.id.tv_item_key));
        // Genre option 9 leaves two of the five stories.
        pick(dialog, 3, "9");
        close(dialog);
        shows(stories, R.id.tv_story_title, "The Consulting Detective of Wonderland", "The Copper Kettle");
    }

    @Test
    public void theSearchBoxNarrowsAListByTitleAndATapOpensTheStoryShown() {
        AbstractActivity tab = tab(1);
        Fragment justIn = top(tab);
        ListView stories = list(justIn);
        waitRows(stories, 18);
        // The search row reveals the SearchView.
        justIn.getView().findViewById(R.id.ll_search).performClick();
        SearchView box = (SearchView) justIn.getView().findViewById(R.id.list_search);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Setting the query without submitting narrows the rows already loaded to the one title
        // matching tea.
        box.setQuery("tea", false);
        shows(stories, R.id.tv_story_title, "Tea at Netherfield");
        // Row 0 of the narrowed list is tapped; the reader started through the tab's parent
        // activity must carry that shown story, not row 0 of the full list.
        tapRow(stories, 0);
        Intent reader = shadowOf((Activity) tab.getParent()).getNextStartedActivity();
        assertEquals("Tea at Netherfield", ((StoryBO) reader.getSerializableExtra("story")).getTitle());
    }

    @Test
    public void aCommunityCategoryTappedAfterASearchIsTheOneShown() {
        AbstractActivity tab = tab(4);
        Fragment root = top(tab);
        ListView categories = list(root);
        waitRows(categories, 3);
        // The query alice narrows the categories so that row 0 of the shown list is Alice in
        // Wonderland.
        root.getView().findViewById(R.id.ll_search).performClick();
        ((SearchView) root.getView().findViewById(R.id.list_search)).setQuery("alice", false);
        tapRow(categories, 0);
        assertEquals("Alice in Wonderland", top(tab).getTag());
        // After back the re-read list shows all three categories again, and row 0 must now open
        // Sherlock Holmes, so a tap maps to the rows the list shows at that moment.
        tab.onBackPressed();
        categories = list(top(tab));
        shows(categories, R.id.tv_category_title, "Sherlock Holmes", "Alice in Wonderland", "Pride and Prejudice");
        tapRow(categories, 0);
        assertEquals("Sherlock Holmes", top(tab).getTag());
    }
}
