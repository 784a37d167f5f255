/*
 * Robolectric tests that call FFServerBusiness's list, filter and search downloads after
 * TestSite.start() and check what comes back: the fields of a story row, a category's count
 * against the stories its URL yields, a community's fields and stories, the filter keys each kind
 * of list page offers, empty results for pages past the end or missing, and search filters and
 * page numbers. One test needs no site and checks only how CategoryBO, StoryBO, CommunityBO and
 * the CodeUtils sorts order titles and counts. The private helpers wrap the story-list download
 * and turn filters and categories into plain lists, so each assertion can compare whole lists in
 * order.
 */
package com.obroria.fanfiction.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obroria.fanfiction.TestSite;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the list and search jobs rest on: what the scripts read off the stand-in's pages and how the app takes it. */
@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {

    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own
     * FFServerBusiness and nothing held in it carries over.
     */
    private final FFServerBusiness site = new FFServerBusiness();
    private Context app;

    @Before
    public void start() {
        // Runs before the context is taken, at the start of every test, so each download below has
        // the site's pages to read.
        TestSite.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Fetches one page of a category's story list: "Browse-Story", the list URL and the page
     * number as a string ("0", "2") go in one array, and the two trailing arrays are passed empty.
     */
    private ArrayList<StoryBO> stories(String url, String page) throws Exception {
        return site.downloadStoryListForCategory(app, new String[]{"Browse-Story", url, page}, new String[0], new String[0]);
    }

    /**
     * Keeps getKeyList's order, so assertEquals against a list checks the order of the keys as
     * well as their names.
     */
    private static List<String> keys(FilterDTO filters) {
        return Arrays.asList(filters.getKeyList());
    }

    private static List<String> titles(List<CategoryBO> categories) {
        List<String> titles = new ArrayList<>();
        for (CategoryBO category : categories) titles.add(category.getCategoryTitle());
        return titles;
    }

    /**
     * Reads the arguments in pairs, title at even and count at odd indexes. categories("A", "1",
     * "B", "2") gives two categories, and an odd count of arguments throws at titlesAndCounts[i +
     * 1].
     */
    private static ArrayList<CategoryBO> categories(String... titlesAndCounts) {
        ArrayList<CategoryBO> categories = new ArrayList<>();
        for (int i = 0; i < titlesAndCounts.length; i += 2) {
            CategoryBO category = new CategoryBO();
            category.setCategoryTitle(titlesAndCounts[i]);
            category.setStoriesCount(titlesAndCounts[i + 1]);
            categories.add(category);
        }
        return categories;
    }

    @Test
    public void titlesSortInEitherOrderAndCountsInEveryFormTheSiteWrites() {
        // The counts come in the three forms the test name refers to: plain "950", with a
        // thousands comma "1,100", and shortened "1.2K".
        ArrayList<CategoryBO> categories = categories("Heidi", "950", "hamlet", "1,100", "Alice", "950", "Harry", "1.2K");
        // CategoryBO's natural order is by title ignoring case. A plain String order would put all
        // the capitals before "hamlet", but the expected order has it second.
        Collections.sort(categories);
        assertEquals(Arrays.asList("Alice", "hamlet", "Harry", "Heidi"), titles(categories));
        List<StoryBO> stories = new ArrayList<>();
        List<CommunityBO> communities = new ArrayList<>();
        for (String title : new String[]{"Cedar", "aurora", "Banshee"}) {
            StoryBO story = new StoryBO();
            story.setTitle(title);
            stories.add(story);
            CommunityBO community = new CommunityBO();
            community.setTitle(title);
            communities.add(community);
        }
        // StoryBO and CommunityBO sort the same way: lower-case "aurora" comes before "Banshee"
        // and "Cedar".
        Collections.sort(stories);
        Collections.sort(communities);
        assertEquals(Arrays.asList("aurora", "Banshee", "Cedar"), Arrays.asList(stories.get(0).getTitle(), stories.get(1).getTitle(), stories.get(2).getTitle()));
        assertEquals("aurora", communities.get(0).getTitle());

        // Each input is shuffled differently, so both results come from the sort and not from the
        // order the titles were given in.
        assertEquals(Arrays.asList("Alice", "hamlet", "Harry", "Heidi"), titles(CodeUtils.sortCategories("ascending", categories("Heidi", "1", "Harry", "1", "Alice", "1", "hamlet", "1"))));
        assertEquals(Arrays.asList("Heidi", "Harry", "hamlet", "Alice"), titles(CodeUtils.sortCategories("descending", categories("hamlet", "1", "Alice", "1", "Harry", "1", "Heidi", "1"))));
        assertEquals(Arrays.asList("Harry", "hamlet", "Alice", "Heidi"), titles(CodeUtils.sortCategoriesByPopularity(categories)));
    }

    @Test
    public void aStoryRowCarriesTheFieldsTheListShows() throws Exception {
        // A crossover list URL, holding two numeric ids, at page "0". Its first row is story 109.
        StoryBO story = stories("Sherlock-Holmes-and-Alice-in-Wonderland-Crossovers/1001/1003/", "0").get(0);
        assertEquals("The Consulting Detective of Wonderland", story.getTitle());
        assertEquals("109", story.getStoryId());
        assertEquals("The tarts are stolen again. This time the Queen has sent for an expert.", story.getDescription());
        // The details line starts with the crossover and both categories, and that same story
        // comes back with isCrossover() true.
        assertTrue(story.getDetails().startsWith("Crossover - Sherlock Holmes & Alice in Wonderland - Rated: K+ - English"));
        assertTrue(story.isCrossover());
        // The cover URL has no scheme and begins with "//", and it ends with the story id's path.
        assertTrue(story.getCoverURL().startsWith("//") && story.getCoverURL().endsWith("/img/s/109/"));
        assertEquals("Tea and Tangents", story.getAuthorBO().getTitle());
        assertEquals("13", story.getAuthorBO().getRemoteId());
        // The author id is set both on the AuthorBO and on the story itself.
        assertEquals("13", story.getAuthorId());
    }

    @Test
    public void aCategoryCarriesItsCountAndTheUrlItsListOpens() throws Exception {
        // Uses the same key list FilterManger gives the app for browsing categories, so the
        // download is asked for the filters the app would send.
        String[] keys = new FilterManger().loadBrowseCategoriesFilter().getKeyList();
        CategoryBO holmes = site.downloadBrowseCategoriesList(app, "Browse-Categories", "Browse-Categories", null, keys).get(0);
        assertEquals("Sherlock Holmes", holmes.getCategoryTitle());
        assertEquals("6", holmes.getStoriesCount());
        // The two pages fetched with "0" and "2" together hold the 6 stories the count advertises.
        assertEquals(6, stories(holmes.getCategoryURL(), "0").size() + stories(holmes.getCategoryURL(), "2").size());

        keys = new FilterManger().loadCommunityCategoriesFilter().getKeyList();
        CategoryBO communities = site.downloadCommunityCategoriesList(app, "Community-Categories", keys).get(0);
        assertEquals("2", communities.getStoriesCount());
        String url = communities.getCategoryURL();
        // A community category URL is a bare segment with no slash at either end. The message
        // argument prints the URL if the check fails.
        assertTrue(url, !url.startsWith("/") && !url.endsWith("/"));
        // The bare URL is passed back in as the third element of the list request, with sort and
        // language as the filter keys.
        assertEquals(2, site.downloadCommunityListForCategory(app, new String[]{"Community-List", "x", url, "0"}, new String[]{"sort", "language"}).size());
    }

    @Test
    public void aCommunityCarriesItsFields() throws Exception {
        // the general list without a saved sort asks for the most followed first
        CommunityBO community = site.downloadCommunityListForCategory(app, new String[]{"Community-List", "generalCommunity-List", "general", "0"},
                new String[]{"sort", "language"}).get(0);
        assertEquals("Finished Stories Only", community.getTitle());
        assertEquals("Every story here has an ending.", community.getDescription());
        assertEquals("3005", community.getCommunityID());
        assertEquals("Finished-Stories-Only", community.getUrl());
        assertEquals("English", community.getLanguage());
        assertEquals("3", community.getStaff());
        assertEquals("9", community.getArchive());
        assertEquals("06-01-14", community.getSince());
        assertEquals("lamplighter", community.getFounder());
        assertEquals("4", community.getFollowers());
        assertEquals("4", community.getSubscribers());
        // The stories URL is put together from the community's two fields, here
        // "community/Finished-Stories-Only/3005/". The page is "0" and the filter arrays are left
        // empty.
        assertEquals(5, site.downloadCommunityStories(app, new String[]{"Community-Story", "community/" + community.getUrl() + "/" + community.getCommunityID() + "/", "0"},
                new String[0], new String[0]).size());
    }

    @Test
    public void aListPageYieldsTheFilterKeysItOffers() throws Exception {
        // A book's list page gives fourteen keys, in the order they are read off the page, among
        // them four character slots and two worlds.
        FilterDTO story = site.downloadFiltersForCategory(app, "book/Sherlock-Holmes/", "story");
        assertEquals(Arrays.asList("sort", "time-range", "rating", "genre", "genre(B)", "language", "length", "status",
                "characterA", "characterB", "characterC", "characterD", "world(A)", "world(B)"), keys(story));
        // The first language option is described as "All".
        assertEquals("All", story.getFilter("language").get(0).getDescription());
        // A crossover list offers 12 keys, fewer than the 14 of a single book's list.
        assertEquals(12, keys(site.downloadFiltersForCategory(app, "Sherlock-Holmes-Crossovers/1001/0/", "crossover")).size());
        // A single community's page gives seven keys, while the general communities page gives
        // only sort and language.
        assertEquals(Arrays.asList("sort", "time-range", "rating", "genre", "length", "status", "language"),
                keys(site.downloadFiltersForCommunity(app, "community/Baker-Street-Irregulars/3001/")));
        assertEquals(Arrays.asList("sort", "language"), keys(site.downloadFiltersForCommunity(app, "communities/general/")));
    }

    @Test
    public void pagesPastTheEndOrMissingGiveEmptyLists() throws Exception {
        // Page "3" of Sherlock Holmes lies past its 6 stories, and it gives an empty list rather
        // than an error.
        assertEquals(0, stories("book/Sherlock-Holmes/", "3").size());
        assertEquals(0, stories("book/No-Such-Book/", "0").size());
        // A book that does not exist gives neither stories nor filter keys.
        assertEquals(0, keys(site.downloadFiltersForCategory(app, "book/No-Such-Book/", "story")).size());
        assertEquals(0, site.downloadCommunityListForCategory(app, new String[]{"Community-List", "x", "general", "3"},
                new String[]{"sort", "language"}).size());
    }

    @Test
    public void searchFiltersGetTheAppsNamesAndTheirValuesAndThePageReachTheSite() throws Exception {
        // Search filters as FilterManger loads them for the app, with true as its second argument.
        FilterDTO filters = new FilterManger().loadSearchFilters(app, true);
        site.search(app, "the", 1, filters.getKeyList());
        filters = site.downloadFiltersForSearch(app, filters);
        // After the download the keys carry the app's own capitalised names, eleven of them.
        assertEquals(Arrays.asList("Type", "Category", "Match", "Sort", "Subcategory", "Language", "Genre", "Status", "Words",
                "Rating", "Character"), keys(filters));
        assertEquals(1, filters.getFilter("Sort").size());

        // Page 2 of the same search starts with a different story, so the page number reaches the
        // site.
        assertEquals("Fog Over Baker Street", ((StoryBO) site.search(app, "the", 2, filters.getKeyList()).get(0)).getTitle());
        // commit() writes the Genre value "9" at once, so the search on the next line reads it
        // from "Search-Story". That search returns three stories, headed by the crossover.
        app.getSharedPreferences("Search-Story", 0).edit().putString("Genre", "9").commit();
        ArrayList humor = site.search(app, "the", 1, filters.getKeyList());
        assertEquals(Arrays.asList("The Consulting Detective of Wonderland", "Tea at Netherfield", "The Copper Kettle"),
                Arrays.asList(((StoryBO) humor.get(0)).getTitle(), ((StoryBO) humor.get(1)).getTitle(), ((StoryBO) humor.get(2)).getTitle()));
    }
}
