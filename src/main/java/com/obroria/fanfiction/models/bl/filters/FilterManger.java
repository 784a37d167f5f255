/*
 * Builds the filter groups shown on each screen as FilterDTOs; each group maps a name such as
 * Type, Sort or Category to a list of FilterBO label and value pairs. Most groups are fixed lists
 * built here. The Justin groups come partly from JSON assets read by JsonReader, and the browse,
 * crossover, community and advanced search groups are fetched by FFServerBusiness.
 * loadStoryFilters picks the source by screen name, and getSelectedFilterCount compares stored
 * preferences with each group's default to count the filters a user has changed.
 */
package com.obroria.fanfiction.models.bl.filters;

import android.content.Context;

import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.dto.JustinFilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;

import java.util.ArrayList;

public class FilterManger {

    /**
     * The Type list is fixed, with values 0 to 4 in list order; Category is taken from the
     * categories asset and Language from the languages asset.
     */
    private FilterDTO loadJustinFilters(Context context) {
        JustinFilterDTO languageJsonDTO = new JsonReader().readJson(context, "json/Languages.json");
        JustinFilterDTO categoriesJsonDTO = new JsonReader().readJson(context, "json/JustinCategories.json");

        ArrayList<FilterBO> justinTypes = new ArrayList<>();
        justinTypes.add(new FilterBO("All Types", "0"));
        justinTypes.add(new FilterBO("New Stories", "1"));
        justinTypes.add(new FilterBO("Updated Stories", "2"));
        justinTypes.add(new FilterBO("New Crossovers", "3"));
        justinTypes.add(new FilterBO("Updated Crossovers", "4"));

        FilterDTO filterDTO = new FilterDTO();
        filterDTO.addFilter("Type", justinTypes);
        filterDTO.addFilter("Category", categoriesJsonDTO.getListCategories());
        filterDTO.addFilter("Language", languageJsonDTO.getListLanguages());

        return filterDTO;
    }

    /**
     * Browse and crossover screens use the same server call and differ only in the kind string
     * passed, story or crossover.
     */
    private FilterDTO loadBrowseStoryFilters(Context context, String url) throws NoSuchMethodException {
        FFServerBusiness ffServerBusiness = new FFServerBusiness();
        return ffServerBusiness.downloadFiltersForCategory(context, url, "story");
    }

    private FilterDTO loadCrossoverStoryFilters(Context context, String url) throws NoSuchMethodException {
        FFServerBusiness ffServerBusiness = new FFServerBusiness();
        return ffServerBusiness.downloadFiltersForCategory(context, url, "crossover");
    }

    public FilterDTO loadCommunityStoryFilters(Context context, String url) throws NoSuchMethodException {
        FFServerBusiness ffServerBusiness = new FFServerBusiness();
        return ffServerBusiness.downloadFiltersForCommunity(context, url);
    }

    /**
     * The screen name selects the source. A name that is not listed returns an empty FilterDTO,
     * and a null name throws NullPointerException because the switch is on a String.
     */
    public FilterDTO loadStoryFilters(Context context, String fragmentName, String url) throws NoSuchMethodException {
        FilterDTO filterDTO = new FilterDTO();
        switch (fragmentName) {
            case "Justin-Story":
                filterDTO = loadJustinFilters(context);
                break;
            case "Browse-Story":
                filterDTO = loadBrowseStoryFilters(context, url);
                break;
            case "Crossover-Story":
                filterDTO = loadCrossoverStoryFilters(context, url);
                break;
            case "Community-Story":
                filterDTO = loadCommunityStoryFilters(context, url);
                break;
            // The favorite, followed and own story screens share one Sort group.
            case "Favorite Stories-Story":
                filterDTO = loadFavoriteStoriesFilter();
                break;
            case "Followed Stories-Story":
                filterDTO = loadFavoriteStoriesFilter();
                break;
            case "My Stories-Story":
                filterDTO = loadFavoriteStoriesFilter();
                break;
        }
        return filterDTO;
    }

    /**
     * A basic search uses only the three fixed groups. The Category values here are numeric codes,
     * unlike the word values returned by loadBookCategories.
     */
    public FilterDTO loadSearchFilters(Context context, boolean isBasic) throws NoSuchMethodException {
        FilterDTO filterDTO = new FilterDTO();

        ArrayList<FilterBO> listBO = new ArrayList<>();
        listBO.add(new FilterBO("Story", "story"));
        listBO.add(new FilterBO("Community", "community"));
        listBO.add(new FilterBO("Author", "author"));
        filterDTO.addFilter("Type", listBO);

        listBO = new ArrayList<>();
        listBO.add(new FilterBO("Anime/Manga", "201"));
        listBO.add(new FilterBO("Books", "202"));
        listBO.add(new FilterBO("Cartoons", "203"));
        listBO.add(new FilterBO("Comics", "204"));
        listBO.add(new FilterBO("Games", "209"));
        listBO.add(new FilterBO("Misc", "211"));
        listBO.add(new FilterBO("Movies", "205"));
        listBO.add(new FilterBO("Plays/Musicals", "207"));
        listBO.add(new FilterBO("TV Shows", "208"));
        filterDTO.addFilter("Category", listBO);

        listBO = new ArrayList<>();
        listBO.add(new FilterBO("Any", "any"));
        listBO.add(new FilterBO("Title", "title"));
        listBO.add(new FilterBO("Summary", "summary"));
        filterDTO.addFilter("Match", listBO);

        // For an advanced search the locally built groups are passed to the server call. Its
        // returned DTO replaces filterDTO.
        if (!isBasic) {

            FFServerBusiness ffServerBusiness = new FFServerBusiness();
            filterDTO = ffServerBusiness.downloadFiltersForSearch(context, filterDTO);

        }
        return filterDTO;
    }

    public FilterDTO loadCommunityListFilter() {
        FilterDTO filterDTO = new FilterDTO();

        ArrayList<FilterBO> list = new ArrayList<>();
        // Both groups start with All, which carries value 0.
        list.add(new FilterBO("All", "0"));
        list.add(new FilterBO("Sort by: Staffs", "1"));
        list.add(new FilterBO("Sort by: Stories", "2"));
        list.add(new FilterBO("Sort by: Followers", "3"));
        list.add(new FilterBO("Sort by: Create Date", "4"));
        filterDTO.addFilter("Sort", list);

        list = new ArrayList<>();
        list.add(new FilterBO("All", "0"));
        list.add(new FilterBO("English", "1"));
        filterDTO.addFilter("Language", list);
        return filterDTO;
    }

    public FilterDTO loadFavoriteStoriesFilter() {
        FilterDTO filterDTO = new FilterDTO();

        ArrayList<FilterBO> list = new ArrayList<>();
        list.add(new FilterBO("Reading date", "0"));
        list.add(new FilterBO("Title", "1"));
        list.add(new FilterBO("Published date", "2"));
        list.add(new FilterBO("Updated date", "3"));
        filterDTO.addFilter("Sort", list);
        return filterDTO;
    }

    public FilterDTO loadFollowedCommunitiesFilter() {
        FilterDTO filterDTO = new FilterDTO();

        ArrayList<FilterBO> list = new ArrayList<>();
        list.add(new FilterBO("Title", "0"));
        list.add(new FilterBO("Published date", "1"));
        filterDTO.addFilter("Sort", list);
        return filterDTO;
    }

    /**
     * Combines a fixed Type group, the shared sort list and the nine book categories; the
     * Crossover type carries the value crossovers.
     */
    public FilterDTO loadBrowseCategoriesFilter() {
        FilterDTO filterDTO = new FilterDTO();
        ArrayList<FilterBO> listBO = loadSortCategories();

        ArrayList<FilterBO> listTypes = new ArrayList<>();
        listTypes.add(new FilterBO("Story", "story"));
        listTypes.add(new FilterBO("Crossover", "crossovers"));

        ArrayList<FilterBO> listCats = loadBookCategories();
        filterDTO.addFilter("Type", listTypes);
        filterDTO.addFilter("Sort", listBO);
        filterDTO.addFilter("Category", listCats);
        return filterDTO;
    }

    public FilterDTO loadCommunityCategoriesFilter() {
        FilterDTO filterDTO = new FilterDTO();
        ArrayList<FilterBO> listSortBO = loadSortCategories();

        ArrayList<FilterBO> listBO = loadBookCategories();
        // General is placed in front of the nine book categories, so it is the first Category
        // choice; its value has a different form from the others.
        listBO.add(0, new FilterBO("General", "general/0/3"));
        filterDTO.addFilter("Category", listBO);
        filterDTO.addFilter("Sort", listSortBO);

        return filterDTO;
    }

    public FilterDTO loadBrowseCrossoverFilter() {
        FilterDTO filterDTO = new FilterDTO();
        ArrayList<FilterBO> listBO = loadSortCategories();
        filterDTO.addFilter("Sort", listBO);
        return filterDTO;
    }

    /**
     * Counts the groups whose stored value differs from the default looked up under section-group.
     * Example: section Browse with groups Sort and Category gives keys Browse-Sort and
     * Browse-Category; if only Sort was changed, the count is 1. A null group list gives 0. The
     * loop runs over the returned values, so their order must match drawerParentList.
     */
    public int getSelectedFilterCount(Context context, String section, String[] drawerParentList) {
        int count = 0;
        if (drawerParentList != null) {
            PreferenceUtils preferenceUtils = new PreferenceUtils();
            String[] values = preferenceUtils.getFilterPreferences(context, section, drawerParentList);
            for (int i = 0; i < values.length; i++) {
                String defaultValue = CodeUtils.getDefaultFilterValue(section + "-" + drawerParentList[i]);
                if (!values[i].equals(defaultValue)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Gives the same count, but the stored values are read under parent as well as section; the
     * default key still uses only section and the group name.
     */
    public int getSelectedFilterCount(Context context, String parent, String section, String[] drawerParentList) {
        int count = 0;
        if (drawerParentList != null) {
            PreferenceUtils preferenceUtils = new PreferenceUtils();
            String[] values = preferenceUtils.getFilterPreferences(context, parent, section, drawerParentList);
            for (int i = 0; i < values.length; i++) {
                String defaultValue = CodeUtils.getDefaultFilterValue(section + "-" + drawerParentList[i]);
                if (!values[i].equals(defaultValue)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns a new list on each call, so callers such as loadCommunityCategoriesFilter can insert
     * into it without affecting other filters.
     */
    private ArrayList<FilterBO> loadBookCategories() {
        ArrayList<FilterBO> listCats = new ArrayList<>();
        listCats.add(new FilterBO("Anime/Manga", "anime"));
        listCats.add(new FilterBO("Books", "book"));
        listCats.add(new FilterBO("Cartoons", "cartoon"));
        listCats.add(new FilterBO("Comics", "comic"));
        listCats.add(new FilterBO("Games", "game"));
        listCats.add(new FilterBO("Misc", "misc"));
        listCats.add(new FilterBO("Movies", "movie"));
        listCats.add(new FilterBO("Plays/Musicals", "play"));
        listCats.add(new FilterBO("TV Shows", "tv"));
        return listCats;
    }

    /**
     * Values do not follow list position: Popularity is shown last but carries 0.
     */
    private ArrayList<FilterBO> loadSortCategories() {
        ArrayList<FilterBO> listBO = new ArrayList<>();
        listBO.add(new FilterBO("A-Z", "1"));
        listBO.add(new FilterBO("Z-A", "2"));
        listBO.add(new FilterBO("Popularity", "0"));
        return listBO;
    }
}
