/*
 * Lists browse categories or crossovers for a parent, downloaded by CategoriesDownloadTask using
 * filter values stored in preferences. onCreate derives mFragmentName and a preference key from
 * the arguments. downloadFilters loads the FilterDTO once, and downloadFragmentContent reads the
 * saved filter values through updateFilter before starting the task, whose result returns through
 * onPostListLoad. FilterDialog reports changes back through onFilterChange, which reloads. Because
 * filterDTO must exist before any reload, downloadData calls downloadFilters first, while
 * refreshData and onFilterChange rely on an earlier load. Tapping an entry opens a StoryFragment
 * or, for categories with the crossover filter on, a nested crossover instance of this fragment.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.AsyncTasks.CategoriesDownloadTask;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.adapters.CategoryAdapter;
import com.obroria.fanfiction.presentation.dialogs.FilterDialog;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

/**
 * Lists browse categories or crossovers.
 * Selecting an entry opens its story list or its crossover list
 */
public class BrowseCategoriesFragment extends ListFragment implements
        DownloadListInterface, FragmentInterface {

    // parent name and this fragment's name
    private String mParent, mFragmentName;
    /**
     * Null until downloadFilters runs, and it stays null when category is neither "Categories" nor
     * "Crossovers", so downloadFragmentContent would then throw a NullPointerException.
     */
    private FilterDTO filterDTO = null;
    private FilterDialog mFilterDialog;
    private ArrayList<CategoryBO> mListCategories = null;
    private boolean reset = false;
    private String categoryUrl;

    /**
     * Replaced in onCreate by the "category-type" argument; if that is missing it becomes null and
     * the equals calls on it throw.
     */
    private String category = "category";
    /**
     * Set by updateFilter from the first saved filter value, and read by itemClick to decide where
     * a category leads.
     */
    private boolean isCrossover = false;
    /**
     * Names the preference entries where this list's filter values are saved and read.
     */
    private String preferenceKey = null;

    /**
     * Create fragment instance with initial data passed in the bundle
     */
    public static BrowseCategoriesFragment newInstance(Bundle bundle) {
        BrowseCategoriesFragment f = new BrowseCategoriesFragment();

        f.setArguments(bundle);
        return f;
    }

    /**
     * Read fragment arguments and build the preference key
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mParent = bundle.getString("parent");
        category = bundle.getString("category-type");
        // For example, parent "Anime" with category "Categories" gives "Anime-Categories".
        mFragmentName = mParent + "-" + category;
        categoryUrl = bundle.getString("url");
        preferenceKey = mFragmentName;

        if (categoryUrl != null) {
            // Adding the URL gives each URL-specific list its own saved filters: url "/a/b/" and
            // name "X-Crossovers" give "/a/b/X-Crossovers", and stripping the slashes gives
            // "abX-Crossovers".
            preferenceKey = (categoryUrl + mFragmentName);
            preferenceKey = preferenceKey.replaceAll("/", "");
        }

    }

    /**
     * Download filters and list content
     */
    public void downloadData() {
        // Filters must load first because downloadFragmentContent reads filterDTO's key list.
        downloadFilters();
        downloadFragmentContent();

    }

    @Override
    public void refreshData() {
        reset = true;
        downloadFragmentContent();

    }

    /**
     * Loads filters and presets
     */
    @Override
    public void downloadFilters() {

        // Loads only once, so later calls keep the existing DTO.
        if (filterDTO == null) {
            FilterManger filterManger = new FilterManger();
            if (category.equals("Categories")) {
                filterDTO = filterManger.loadBrowseCategoriesFilter();

            } else if (category.equals("Crossovers")) {
                filterDTO = filterManger.loadBrowseCrossoverFilter();

            }
        }

    }

    @SuppressWarnings("unchecked")
    public void onPostListLoad(final ArrayList listCategories) {

        // Kept so match can index entries by position.
        mListCategories = listCategories;
        setAdapter(createNewAdapter(listCategories));
        super.onPostListLoad(listCategories);

    }

    @Override
    public void editButtonClick() {

    }

    /**
     * Create / assign adapter to the list
     */
    @SuppressWarnings("unchecked")
    public ArrayAdapter createNewAdapter(final ArrayList listCategories) {

        return new CategoryAdapter(mContext, listCategories);

    }

    /**
     * Filter n search match function
     */
    public boolean match(final int position, final String filterText) {

        // Case-insensitive substring match on the category title.
        return mListCategories.get(position).getCategoryTitle().toLowerCase()
                .indexOf(filterText.toLowerCase()) >= 0;

    }

    /**
     * Show filter dialog
     */
    public void showFilterDialog() {

        // The dialog gets this fragment as its callback and the same preference key, so the values
        // it saves are the ones updateFilter reads back.
        mFilterDialog = new FilterDialog(filterDTO, this, mFragmentName,
                preferenceKey);
        mFilterDialog.show(mContext.getSupportFragmentManager(),
                mFragmentName);

    }

    @Override
    public void deleteClicked() {

    }

    /**
     * Handle selected item on list
     */
    @Override
    public void itemClick(View view, int position, long id) {

        blockUI();
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        String tag = "";

        CategoryBO categoryBO = ((CategoryAdapter) getAdapter())
                .getListCategories().get(position);

        // Crossovers always open a story list flagged as crossover. Categories open a story list
        // when the crossover filter is off, or, when it is on, a nested instance of this fragment
        // with category-type "Crossovers".
        if ((category.equals("Categories") && !isCrossover)
                || category.equals("Crossovers")) {
            bundle.putString("parent", mParent);
            bundle.putString("url", categoryBO.getCategoryURL());
            bundle.putBoolean("paging", true);
            bundle.putBoolean("isSearchHidden", true);
            if (category.equals("Crossovers")) {
                bundle.putBoolean("isCrossover", true);

            }
            fragment = StoryFragment.newInstance(bundle);
            tag = categoryBO.getCategoryTitle();

        } else if (category.equals("Categories")) {
            bundle.putString("parent", mParent);
            bundle.putString("category-type", "Crossovers");
            bundle.putString("url", categoryBO.getCategoryURL());
            bundle.putBoolean("paging", false);
            // The nested instance builds its own preference key from the category URL and
            // "parent-Crossovers".
            fragment = newInstance(bundle);
            tag = "Crossover With";

        }

        // fragment stays null only when category matches neither label, and then nothing is
        // opened.
        if (fragment != null) {
            ((AbstractActivity) getActivity()).commitAndAddToBackStack(
                    fragment, R.id.rlt_main, tag, true);
        }
        releaseUI();
    }

    @Override
    public boolean isPagingEnabled() {

        // Always false, whatever the "paging" argument says.
        return false;
    }

    @Override
    public void loadNextPage(final int currentPage) {

    }

    @Override
    public void downloadFragmentContent() {

        updateFilter();
        onPreListLoad();
        // Parameters go in the order preference key, fragment name, URL; the URL is null for a
        // top-level list.
        new CategoriesDownloadTask(mContext, this, filterDTO.getKeyList())
                .execute(preferenceKey, mFragmentName, categoryUrl);

    }

    /**
     * Called whenever any filter value changed / list reload is required
     */
    public void onFilterChange() {

        reset = true;
        downloadFragmentContent();

    }

    /**
     * Reads the saved filter values and updates the crossover flag and filter count
     */
    public void updateFilter() {

        String[] values = new PreferenceUtils().getFilterPreferences(mContext,
                preferenceKey, mFragmentName, filterDTO.getKeyList());
        // values[0] holds the first filter key's saved value, so the key list must contain at
        // least one key; only an exact "crossovers" sets the flag.
        if (values[0].equals("crossovers"))
        {
            isCrossover = true;
        } else {
            isCrossover = false;
        }

        FilterManger filterManger = new FilterManger();
        // Counts the filters selected under the same key and shows the result through
        // setFilterCount.
        int count = filterManger.getSelectedFilterCount(mContext,
                preferenceKey, mFragmentName, filterDTO.getKeyList());
        setFilterCount(count);

    }

}
