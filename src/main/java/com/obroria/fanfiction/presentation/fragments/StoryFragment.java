/*
 * Shows a pageable, searchable list of stories in a ListFragment, configured entirely by its
 * argument bundle. Loading runs downloadData, then FilterDownloader (filters in the background),
 * then downloadFragmentContent. That last step either starts a StoriesDownloadTask for page 0 or,
 * for a preset list, reloads it from local storage after a short delay. Results arrive in
 * onPostListLoad, which either replaces the list and adapter or appends a page; the reset flag
 * picks the path and is set by refreshData, onFilterChange and the local reload. In edit mode,
 * PushStoryToServer unmarks selected favorite or followed stories on the server and locally, then
 * the list reloads.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.AsyncTasks.StoriesDownloadTask;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.adapters.StoryAdapter;
import com.obroria.fanfiction.presentation.dialogs.FilterDialog;
import com.obroria.fanfiction.presentation.halper.TagCommunity;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

public class StoryFragment extends ListFragment implements DownloadListInterface, FragmentInterface {

    private String categoryURL;
    private String mParent;
    private boolean isPagingEnabled;
    private String mFragmentName;
    private FilterDialog filterDialog = null;
    private FilterDTO filterDTO = null;
    private ArrayList<StoryBO> mListStories = null;
    private StoryAdapter mStoryAdapter = null;
    /**
     * When true, the next onPostListLoad discards the current list and adapter instead of
     * appending a page; onPostListLoad clears it again.
     */
    private boolean reset = false;
    /**
     * Set while a FilterDownloader run is under way and cleared at the end of onPostListLoad.
     */
    private boolean downloading = false;
    private boolean filterHidden = false;
    private boolean editButtonVisible = false;
    private ProgressDialog dialog = null;
    private boolean headerVisible = false;
    private boolean searchHidden = false;
    private boolean listPreAvailable = false;
    private boolean isCrossover = false;
    /**
     * Key for this list's stored filter selections, derived in onCreate from the URL and fragment
     * name.
     */
    private String preferenceKey = null;
    /**
     * Passed to each new StoryAdapter, so the adapter reads the mode only when it is created.
     */
    private boolean editMode = false;
    private TagCommunity mTagCommunity = null;
    private String type = "";
    public static StoryFragment newInstance(Bundle bundle) {
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (filterHidden) {
            hideFilterButton();
        }
        if(searchHidden){
            hideSearchView();
        }
        if (editButtonVisible){
            showEdiView();
        }
        // mParent comes from the required "parent" argument; a missing value would throw here.
        if(mParent.equals("Community")){
            mTagCommunity = new TagCommunity(mContext, view);
            mTagCommunity.show();
        }
        // The personal lists (favorites, followed) get the edit button and filters; "My Stories"
        // gets filters only.
        if(type.equals("Favorite Stories") || type.equals("Followed Stories")){
            showEdiView();
            showFilterButton();
        }else if(type.equals("My Stories")){
            showFilterButton();
        }
        return view;
    }

    @Override
    public void editButtonClick() {
        // Each call flips the mode, swapping the search view for the delete button or back, then
        // reloads the list.
        editMode = !editMode;
        toggleEditButtonText();
        if(editMode){
            hideSearchView();
            showDeleteButton();
            reloadList();
        }else{
            showSearchView();
            hideDeleteButton();
            reloadList();
        }
    }

    /**
     * Supplies the list shown when listPreAvailable is set and type is not one of the personal
     * lists reloaded locally.
     */
    public void setContent(ArrayList<StoryBO> mContentList) {
        this.mContentList = mContentList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        mParent = bundle.getString("parent");
        mFragmentName = mParent + "-Story";
        categoryURL = bundle.getString("url");
        isPagingEnabled = bundle.getBoolean("paging");
        filterHidden = bundle.getBoolean("isFilterHidden");
        searchHidden = bundle.getBoolean("isSearchHidden");
        listPreAvailable = bundle.getBoolean("listPreAvailable");
        isCrossover = bundle.getBoolean("isCrossover");
        editButtonVisible = bundle.getBoolean("isEditButtonVisible");
        headerVisible = bundle.getBoolean("isHeaderVisible");
        type = bundle.getString("type");
        if(type == null){
            type = "";
        }
        if(categoryURL != null){
            // Example: url "/s/x/" with parent "Browse" gives "/s/x/Browse-Story", which becomes
            // "sxBrowse-Story" once slashes are removed.
            preferenceKey = categoryURL + mFragmentName;
        }else{
            preferenceKey = mFragmentName;
        }
        preferenceKey = preferenceKey.replaceAll("/", "");
    }


    @Override
    public void downloadData() {
        downloading = true;
        new FilterDownloader().execute();

    }
    public void refreshData(){
        reset = true;
        downloadData();

    }

    /**
     * Loads filters only once per fragment, since a non-null filterDTO is kept; crossover lists
     * share the "Crossover-Story" filter set whatever their parent.
     */
    public void downloadFilters() throws NoSuchMethodException {
        if (filterDTO == null) {
            if (!isCrossover) {
                filterDTO = new FilterManger().loadStoryFilters(mContext, mFragmentName, categoryURL);
            }
            else {
                filterDTO = new FilterManger().loadStoryFilters(mContext, "Crossover-Story", categoryURL);
            }
        }
    }

    @Override
    public void onPostListLoad(ArrayList listStories) {

        // Paging path: an existing adapter and no reset means listStories is a further page to
        // append.
        if (mStoryAdapter != null && !reset) {
            // An empty page means there is nothing more to load.
            if (listStories.size() == 0) {
                setLoadingComplete(true);
            } else if (mListStories.size() > 0 && mListStories.get(mListStories.size()-1).getStoryId().equals(((StoryBO)listStories.get(listStories.size()-1)).getStoryId())) {
                setLoadingComplete(true);
            } else if (mListStories.size() > 0 && listStories.size() > mListStories.size()) {
                setLoadingComplete(true);
            } else {
                mListStories.addAll(listStories);
            }
            mStoryAdapter.updateList(mListStories);
        } else {
            // Replace path: the first load, or any load after reset, builds a fresh adapter around
            // the new list.
            reset = false;
            mListStories = listStories;
            mStoryAdapter = (StoryAdapter) createNewAdapter(listStories);
            setAdapter(mStoryAdapter);
        }

        // The base class always receives the full accumulated list, not just the latest page.
        super.onPostListLoad(mListStories);
        downloading = false;
    }

    @Override
    public ArrayAdapter createNewAdapter(ArrayList listStories) {
        // A null list becomes an empty one so the adapter always has a backing list.
        if(listStories == null){
            listStories = new ArrayList<>();
        }
        return new StoryAdapter(mContext, listStories, editMode);
    }

    @Override
    public boolean match(int position, String input) {
        // Case-insensitive substring search on the title; empty input matches every story, since
        // indexOf("") is 0.
        return mListStories.get(position).getTitle().toLowerCase().indexOf(input.toLowerCase()) >= 0;
    }

    @Override
    public void showFilterDialog() {
        filterDialog = new FilterDialog(filterDTO, this, mFragmentName, preferenceKey);
        filterDialog.show(mContext.getSupportFragmentManager(), mFragmentName);
    }

    @Override
    public void deleteClicked() {
        new PushStoryToServer().execute();
    }

    class PushStoryToServer extends AsyncTask<String, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean response = false;
            try {

                // Selection flags are indexed like mListStories, one per position.
                boolean[] stats = ((StoryAdapter)getAdapter()).getSelectedStats();
                // Starts true and becomes false at the first failed server call, staying false
                // after that. Example: results true, false, true give false.
                response = true;
                for (int i = 0; i<mListStories.size();i++){
                    StoryBO story = mListStories.get(i);
                    if(stats[i]){

                        // Only favorites and followed lists call the server; for other types a
                        // selected story is just saved locally.
                        if(type.equals("Favorite Stories")){
                            story.setFavorite(false);
                            boolean res = new FFServerBusiness().setStoryForFavorite(mContext, story.getStoryId(), false);
                            if(response){
                                response = res;
                            }
                        }
                        else if(type.equals("Followed Stories")){
                            story.setFollowed(false);
                            boolean res = new FFServerBusiness().setStoryForFollow(mContext, story.getStoryId(), false);
                            if(response){
                                response = res;
                            }
                        }
                        story.save();
                    }
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                response = false;
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = AlertUtils.showProgressDialog(mContext, "", "Deleting...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Every story in the list is passed to the local subscription update, not only the
            // selected ones.
            for (StoryBO story : mListStories){
                DBHandler.getInstance().manageStorySubScripting(story);
            }
            dialog.dismiss();
            if(!aBoolean){
                AlertUtils.showAlertDialog(mContext, "Some Stories cannot be deleted", null);
            }
            // The list reloads, edit mode is toggled off again (restoring search and hiding
            // delete), and refreshData then runs a full reload with reset set.
            downloadFragmentContent();
            editButtonClick();
            refreshData();
        }
    }
    @Override
    public void itemClick(View view, final int position, long id) {
        // Runs on the UI thread, since it reads the adapter and starts an activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoryBO storyBO = (StoryBO) getAdapter().getItem(position);
                // Opening a personal-list story first stamps its reading date and stores it in the
                // database.
                if(type.equals("Favorite Stories") || type.equals("Followed Stories") || type.equals("My Stories")){
                    storyBO = CodeUtils.updateStoryReadingDate(storyBO);
                    DBHandler.getInstance().updateStoryReadingDate(storyBO);
                    // After the reading date is updated, the adapter's entry at the same
                    // position is read again and passed on.
                    storyBO = ((StoryAdapter)getAdapter()).getListStories().get(position);
                }

                Bundle bundle = new Bundle();
                // The reader receives the story serialized under the "story" key.
                bundle.putSerializable("story",storyBO);
                Intent intent = new Intent(mContext, BookReaderActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // When the activity is hosted in a parent activity, the slide transition is
                // applied to the parent instead.
                if(mContext.getParent() != null){
                    mContext.getParent().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
                else mContext.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        });

    }

    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

    @Override
    public void loadNextPage(int page) {
        onPreListLoad();
        // filterDTO must already be set, which downloadFragmentContent ensures for downloaded
        // lists; the page number is sent as a string.
        new StoriesDownloadTask(mContext, this, preferenceKey, filterDTO.getKeyList()).execute(new String[]{mFragmentName, categoryURL, page +""});
    }

    @Override
    public void downloadFragmentContent() {

        onPreListLoad();
        // The filter badge count is refreshed before each load unless filters are hidden.
        if (!filterHidden) {
            updateFilter();
        }
        // An empty FilterDTO lets getKeyList() be called when filters are hidden or were never
        // loaded. loadNextPage depends on this having run first. A list already available reads
        // no keys here; an empty one made on its first onResume would keep downloadFilters from
        // loading its sort filter.
        if(filterDTO == null && !listPreAvailable){
            filterDTO = new FilterDTO();
        }
        if (!listPreAvailable) {
            // A fresh download always requests page "0", so loadNextPage handles the later pages.
            new StoriesDownloadTask(mContext, this, preferenceKey, filterDTO.getKeyList()).execute(new String[]{mFragmentName, categoryURL, "0"});
        }
        else {
            // A preset list is delivered after 300 ms on a Handler created on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(type.equals("Favorite Stories")){
                        // Personal lists are re-read from local storage in their saved sort order;
                        // reset makes onPostListLoad replace the list rather than append.
                        reset = true;
                        int sort = new PreferenceUtils().getFavoriteListSortPreference(mContext);
                        mContentList = (ArrayList) new UserBusiness().getFavoriteStoriesList(sort);
                    }else if(type.equals("Followed Stories")){
                        reset = true;
                        int sort = new PreferenceUtils().getFollowedListSortPreference(mContext);
                        mContentList = (ArrayList) new UserBusiness().getFollowedStoriesList(sort);
                    }else if(type.equals("My Stories")){
                        reset = true;
                        int sort = new PreferenceUtils().getMyListSortPreference(mContext);
                        mContentList = (ArrayList) new UserBusiness().getWrittenStoriesList(sort);
                    }
                    onPostListLoad(mContentList);
                }
            }, 300);

        }
    }

    @Override
    public void onFilterChange() {
        // A filter change discards the current pages and loads page 0 again with the new filter
        // keys.
        reset = true;
        downloadFragmentContent();
    }

    @Override
    public void updateFilter() {
        // Skipped until filters exist, since the count needs their key list.
        if(filterDTO != null) {
            int count = new FilterManger().getSelectedFilterCount(mContext, preferenceKey, mFragmentName, filterDTO.getKeyList());
            setFilterCount(count);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Personal lists are rebuilt from local data each time the fragment resumes.
        if(type.equals("Favorite Stories") || type.equals("Followed Stories") || type.equals("My Stories")) {
            downloadFragmentContent();
        }
    }
    public class FilterDownloader extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // With filters hidden nothing is fetched, and downloadFragmentContent then falls
                // back to an empty FilterDTO for downloaded lists.
                if (!filterHidden) {
                    downloadFilters();
                }
            } catch (NoSuchMethodException e) {
                // The failure is only logged; content still loads in onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPreListLoad();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the filters are ready, so the content request uses their
            // keys.
            downloadFragmentContent();
        }
    }

}
