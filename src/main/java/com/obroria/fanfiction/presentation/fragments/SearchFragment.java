/*
 * Runs a text search against the server and lists stories, communities or authors, depending on
 * the content type stored as the first search filter preference. A search starts at
 * downloadFragmentContent, which runs ContentDownloader off the UI thread to load filters if
 * needed and fetch one page. That task then starts FilterDownloader, whose onPostExecute calls
 * manageResults on the UI thread to build or refresh the adapter, update the filter badge and stop
 * the loading indicators. The search text is shared through SharedPreferences: the text field
 * saves it and each download rereads it. The downloading and newSearch flags coordinate paging, so
 * a new search replaces the list while EndlessScrollListener appends later pages.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.adapters.AuthorAdapter;
import com.obroria.fanfiction.presentation.adapters.CommunityAdapter;
import com.obroria.fanfiction.presentation.adapters.StoryAdapter;
import com.obroria.fanfiction.presentation.dialogs.SearchFilterDialog;
import com.obroria.fanfiction.presentation.interfaces.SearchFragmentInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Implements the item click listener and the search fragment interface, so item clicks, filter
 * dialog callbacks and the view clicks routed here by ViewHolder all land on this instance.
 */
public class SearchFragment extends AbstractFragment implements AdapterView.OnItemClickListener, SearchFragmentInterface {
    private SearchFilterDialog filterDialog = null;
    /**
     * Null until the first filter load; createAdapter, manageFilters and manageRelevance call
     * getKeyList on it, and downloadFragmentContent treats null as filters still to be fetched.
     */
    private FilterDTO filterDTO = null;
    protected ProgressDialog progressDialog = null;
    protected ViewHolder mViewHolder = null;
    private boolean reset = false;
    /**
     * Passed to each filter load; true only until the first load creates filterDTO, after which it
     * is set to false.
     */
    private boolean basic = true;
    /**
     * Mirror of the text saved under key searchText in the search preferences; reloaded before
     * each download.
     */
    private String searchText = "";
    private ArrayAdapter arrayAdapter = null;

    /**
     * True while a page is being fetched; blocks EndlessScrollListener from requesting another
     * page until manageResults clears it.
     */
    private boolean downloading = false;
    /**
     * Content type of the current list, empty until the first adapter is built; picks the adapter
     * class and the item click target.
     */
    private String contentType = "";

    /**
     * When true, the next results replace mListContent instead of being appended to it.
     */
    private boolean newSearch = false;

    /**
     * Raw list written by the downloader threads and read by the adapters; its element type must
     * match contentType.
     */
    private  ArrayList mListContent = null;

    private boolean reloadFilters = false;
    /**
     * Set when the filter dialog is shown, so manageResults pushes refreshed filters into it.
     */
    private boolean isFilterOpened = false;

    /**
     * Last page requested; reset to 1 by each new search and incremented by the scroll listener.
     */
    private int currentPage = 1;

    private AnimationDrawable animation = null;
    /**
     * Kept so a second No Results Found alert is not stacked on one still showing.
     */
    private AlertDialog alertDialog=null;


    /**
     * Returns a new adapter only when one must be installed; when the existing adapter is
     * refreshed in place it returns null, which manageResults reads as keeping the current
     * adapter.
     */
    private ArrayAdapter createAdapter() {
        // An empty result shows an alert: no connection if the network is down, otherwise no
        // results.
        if(mListContent==null || mListContent.size()==0){
            if(!CodeUtils.isNetworkConnected(mContext))
                AlertUtils.showAlertDialog(mContext, "No Internet Connection", null);
            else if(alertDialog==null || !alertDialog.isShowing()){
                alertDialog =AlertUtils.showAlertDialog(mContext, "No Results Found", null);
            }
        }
        if (mListContent != null) {
            boolean typeChanged = false;
            // The first stored filter value is the content type; this needs filterDTO loaded,
            // since its keys select the preferences.
            String[] filterPref = new PreferenceUtils().getFilterPreferences(mContext, "Search-Story", filterDTO.getKeyList());
            Log.i("filterPref ", filterPref[0]);
            // A type change from an earlier non-empty type forces a new adapter and a badge
            // refresh; the very first call only records the type.
            if (!contentType.isEmpty() && !contentType.equals(filterPref[0])) {
                updateFilter();
                typeChanged = true;
            }
            contentType = filterPref[0];

            // Example: the type moves from story to author, so an AuthorAdapter is built over the
            // same list; a type outside the three leaves arrayAdapter as it was.
            if (arrayAdapter == null || typeChanged) {
                if(contentType.equals("story")) arrayAdapter = new StoryAdapter(mContext, mListContent);
                else if(contentType.equals("community")) arrayAdapter = new CommunityAdapter(mContext, mListContent);
                else if(contentType.equals("author")) arrayAdapter = new AuthorAdapter(mContext, mListContent);
                return arrayAdapter;
            } else {
                // Same type: the adapter keeps its place in the ListView and just receives the
                // list, which may be a new object after a fresh search.
                if(contentType.equals("story")){
                    ((StoryAdapter)arrayAdapter).updateList(mListContent);
                    arrayAdapter.notifyDataSetChanged();
                }
                else if(contentType.equals("community")){
                    ((CommunityAdapter)arrayAdapter).updateList(mListContent);
                    arrayAdapter.notifyDataSetChanged();
                }
                else if(contentType.equals("author")){
                    ((AuthorAdapter)arrayAdapter).updateList(mListContent);
                    arrayAdapter.notifyDataSetChanged();
                }

            }
        }
        return null;
    }

    /**
     * Factory that passes the arguments through setArguments, so they are kept when the fragment
     * is re-created.
     */
    public static SearchFragment newInstance(Bundle args) {
        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void setTitle(String title){
        // Needs mViewHolder, so it works only after onCreateView.
        mViewHolder.tvTitle.setText(title);
    }

    public SearchFragment() {
        // Starts with an empty list rather than null.
        mListContent = new ArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search_frgment, container, false);
        // The saved text must be loaded before initContent, which copies searchText into the
        // search field.
        loadSearchText();
        mViewHolder = new ViewHolder();
        mViewHolder.initContent(view);
        // A new view (coming back to this screen) has no list adapter yet.
        arrayAdapter = null;
        // Each new view starts at page 1, running a search when saved text exists or loading
        // filters otherwise.
        downloadFragmentContent();
        return view;
    }

    private void loadSearchText() {
        // Empty string when nothing has been saved.
        searchText=mContext.getSharedPreferences("search", Context.MODE_PRIVATE).getString("searchText", "");
    }

    private void saveSearchText(String searchText) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("search", Context.MODE_PRIVATE).edit();
        editor.putString("searchText", searchText);
        // commit writes synchronously, so a loadSearchText that runs right after sees the new
        // text.
        editor.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void downloadFilters() throws NoSuchMethodException {
        // The FilterDownloader ends in manageResults, so the list and the loading indicators are
        // refreshed as well.
        new FilterDownloader().execute();
    }

    @Override
    public void reloadFilters() throws NoSuchMethodException {
        // The flag is only set here; the reload itself is the page-1 download that follows.
        reloadFilters = true;
        downloadFragmentContent();
    }

    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores clicks whose index is past the end of the list.
        if (mListContent!=null && mListContent.size() > i) {
            // The cast assumes the list elements match contentType, which holds while list and
            // adapter were built for the same type.
            if(contentType.equals("story")) showStoryReader((StoryBO)mListContent.get(i));
            else if(contentType.equals("community")) showStoryFragment((CommunityBO)mListContent.get(i));
            else if(contentType.equals("author")) showAuthorDetailFragment((AuthorBO)mListContent.get(i));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids not listed here are handled only by the superclass call above.
        switch (view.getId()){
            case R.id.ll_filter:
                showFilterDialog();
                // Marks the dialog open so manageResults refreshes its content after later
                // downloads.
                isFilterOpened = true;
                break;
            // Restarts the search at page 1.
            case R.id.ll_list_refresh: newSearch = true; downloadFragmentContent();
                break;
            case R.id.iv_cancel:
                // Clears the saved text first; setText then fires the TextWatcher, which saves the
                // empty text again and hides the cancel icon.
                saveSearchText("");
                mViewHolder.etSearch.setText("");
                break;
            default:
                break;
        }
    }

    public void showFilterDialog() {
        // A new dialog is built on every open, with the current filter set and this fragment as
        // its callback.
        filterDialog = new SearchFilterDialog(filterDTO,this,"Search-Story");
        filterDialog.show(mContext.getSupportFragmentManager(), "Search-Story");
    }

    private void manageFilterDialog(){
        if(isFilterOpened){
            // Passes the filter set rebuilt by the last download to the open dialog.
            filterDialog.reloadFilterContent(filterDTO);
        }
    }

    @Override
    public void downloadFragmentContent() {
        // Page 1 with newSearch set means the results replace the current list instead of being
        // appended.
        currentPage = 1;
        newSearch = true;
        downloadFragmentContent(1);
    }

    public void downloadFragmentContent(int page) {
        // Starts the refresh animation; manageResults stops it and restores the still image.
        if(mViewHolder.ivRefresh!=null) {
            mViewHolder.ivRefresh.setImageResource(R.drawable.refresh_animation);
            animation = (AnimationDrawable) mViewHolder.ivRefresh.getDrawable();
            animation.start();
        }

        // Rereads the saved text, so text typed since the last search, saved by the TextWatcher,
        // is what gets searched.
        loadSearchText();

        // Only text containing a non-space character triggers a server search.
        if(!searchText.isEmpty() && ! (searchText.trim().equals("")) ) new ContentDownloader(page).execute();
        else {
            // Blank text sends no request. If filters were never loaded they are fetched first and
            // manageResults runs afterwards; otherwise the list is cleared and shown at once,
            // which brings up the No Results Found alert.
            newSearch = false;
            if (filterDTO==null) {
                try { downloadFilters(); } catch (NoSuchMethodException e) { e.printStackTrace(); }
            } else {
                mListContent = new ArrayList();
                manageResults();
            }
        }
    }

    @Override
    public void onFilterChange() {
        isFilterOpened = false;
        newSearch = true;
        updateFilter();
        downloadFragmentContent();
    }

    public void showStoryReader(StoryBO storyBO) {
        // The reader gets the whole story object as a Serializable extra under key story.
        Bundle bundle = new Bundle();
        bundle.putSerializable("story", storyBO);
        Intent intent = new Intent(mContext, BookReaderActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showStoryFragment(CommunityBO communityBO){
                // Example: a community with url x and ID 7 gives the path community/x/7/.
                String url = "community/"+communityBO.getUrl()+"/"+communityBO.getCommunityID()+"/";
                // The chosen community is also kept in the static Constants.SELECTED_COMMUNITY
                // field.
                Constants.SELECTED_COMMUNITY = communityBO;
                Bundle bundle = new Bundle();
                bundle.putString("parent", "Community");
                bundle.putString("url", url);
                bundle.putBoolean("paging", true);
                bundle.putBoolean("isSearchHidden", true);
                // The story list opens paged and with its search hidden.
                Fragment fragment = StoryFragment.newInstance(bundle);
                String tag = communityBO.getTitle();
                // Added to the back stack under the community title as its tag, so back returns to
                // this search.
                mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, tag, true);

    }

    private void showAuthorDetailFragment(AuthorBO authorBO){
        Bundle bundle = new Bundle();
        bundle.putSerializable("author",authorBO);
        Fragment fragment = AuthorDetailFragment.newInstance(bundle);
        // Added to the back stack under the tag Profile.
        mContext.commitAndAddToBackStack(fragment,R.id.rlt_main, "Profile",true);
    }

    private void manageResults() {
        // Runs on the UI thread, either directly from downloadFragmentContent or from
        // FilterDownloader.onPostExecute.
        newSearch = false;
        ArrayAdapter adapter = createAdapter();
        // A null adapter means the existing one was updated in place and stays installed.
        if(adapter!=null) mViewHolder.mLvContent.setAdapter(adapter);
        // Clearing this lets the scroll listener ask for the next page.
        downloading = false;
        updateFilter();
        manageFilterDialog();
        if (progressDialog != null) progressDialog.dismiss();

        // Stops the animation started by downloadFragmentContent and sets the drawable back to the
        // still frame.
        animation.stop();
        mViewHolder.ivRefresh.clearAnimation();
        mViewHolder.ivRefresh.setImageResource(R.drawable.frame36);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void updateFilter() {
        // Does nothing until filters are loaded, since the count is taken over their keys.
        if (filterDTO!=null) {
            int filterCount = new FilterManger().getSelectedFilterCount(mContext, "Search-Story", filterDTO.getKeyList());
            setFilterCount(filterCount);
        }
    }

    public void setFilterCount(int filterCount){
        // Example: 2 selected filters show 2 on the selected background; 0 shows 0 on the plain
        // one.
        mViewHolder.tvFilterCount.setText("" + filterCount);
        if(filterCount>0){
            mViewHolder.tvFilterCount.setBackgroundResource(R.drawable.filter_count_bg_selected);
        }else{
            mViewHolder.tvFilterCount.setBackgroundResource(R.drawable.filter_count_bg);
        }
    }

    /**
     * Merges a freshly loaded filter set with the current one: keys still at their default value
     * take the new options, keys the user changed keep the current options. Runs on the
     * FilterDownloader background thread.
     */
    private void manageFilters(FilterDTO newFilterDTO) {
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        String[] keySet = filterDTO.getKeyList();
        // The loop reads filters[i] as the stored value for keySet[i].
        String[] filters = preferenceUtils.getFilterPreferences(mContext, "Search-Story", keySet);
        for (int i = 0; i < filters.length; i++) {
            if (!filters[i].equals(CodeUtils.getDefaultFilterValue("Search-Story-" + keySet[i]))) {
                // The helpers run before the old entry is copied. They read the newly loaded list,
                // and the addFilter call below then replaces that key with the current one. For Genre
                // this leaves the new list in Genre2 and the current one in Genre.
                if (keySet[i].equals("Genre")) manageGeneraEntries(keySet[i], filterDTO, newFilterDTO);
                else if (keySet[i].equals("Character")) manageCharacterEntries(keySet[i], filterDTO, newFilterDTO);
                newFilterDTO.addFilter(keySet[i], filterDTO.getFilter(keySet[i]));
            }
        }
        // Sort options are rebuilt from the content type before the new set replaces filterDTO.
        manageRelevance(newFilterDTO);
        filterDTO = newFilterDTO;
    }

    /**
     * Copies the newly loaded Genre list to Genre2 when present; oldFilters is not read.
     */
    private void manageGeneraEntries(String key, FilterDTO oldFilters, FilterDTO newFilters) {
        if (key.equals("Genre") && newFilters.getFilter("Genre")!=null) newFilters.addFilter("Genre2", newFilters.getFilter("Genre"));
    }

    /**
     * Copies the newly loaded Character list into the first of Character, Character2, Character3
     * and Character4 that the current set lacks; when all four exist nothing is copied. Example:
     * the current set has Character and Character2, so the new list lands in Character3 and
     * manageFilters then puts the current Character back.
     */
    private void manageCharacterEntries(String key, FilterDTO oldFilters, FilterDTO newFilters) {
        if (key.equals("Character") && newFilters.getFilter("Character")!=null) {
            if(oldFilters.getFilter("Character")==null)  newFilters.addFilter("Character", newFilters.getFilter("Character"));
            else if(oldFilters.getFilter("Character2")==null) newFilters.addFilter("Character2", newFilters.getFilter("Character"));
            else if(oldFilters.getFilter("Character3")==null) newFilters.addFilter("Character3", newFilters.getFilter("Character"));
            else if(oldFilters.getFilter("Character4")==null) newFilters.addFilter("Character4", newFilters.getFilter("Character"));
        }
    }

    private void manageRelevance(FilterDTO newFilters) {
        // Example: type story gives Relevance, Publish Date and Update Date; community gives
        // Relevance and Community Age; author only Relevance; any other type leaves Sort as an
        // empty list.
        String[] filterPref = new PreferenceUtils().getFilterPreferences(mContext, "Search-Story", filterDTO.getKeyList());
        ArrayList<FilterBO> listFilters = new ArrayList<FilterBO>();
        if(filterPref[0].equals("story")) {
            listFilters.add(new FilterBO("Relevance", "0"));
            listFilters.add(new FilterBO("Publish Date", "datesubmit"));
            listFilters.add(new FilterBO("Update Date", "dateupdate"));
        } else if(filterPref[0].equals("community")){
            listFilters.add(new FilterBO("Relevance", "0"));
            listFilters.add(new FilterBO("Community Age", "datecreated"));
        } else if(filterPref[0].equals("author")){
            listFilters.add(new FilterBO("Relevance", "0"));
        }
        newFilters.addFilter("Sort", listFilters);
    }

    @Override
    public void showBackButton() {
        // Shows the back arrow in the toolbar.
        mViewHolder.ivBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        // GONE also removes the arrow from the layout, not just from view.
        mViewHolder.ivBack.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of search results off the UI thread and then starts FilterDownloader, which
     * finishes the UI update.
     */
    public class ContentDownloader extends AsyncTask<Void, Void, String> {
        /**
         * Page number sent to the server; 1 for a new search.
         */
        private int page = 0;

        public ContentDownloader(int page) {
            super();
            this.page = page;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // First search: load filters (basic on the first load), reset the stored search
                // filter preferences to match, then clear basic.
                if (filterDTO==null) {
                    filterDTO = new FilterManger().loadSearchFilters(mContext,basic);
                    new PreferenceUtils().resetSearchFilterPreferences(mContext, "Search-Story");
                    basic = false;
                }
                try {
                    // Sends the saved text, the page and the current filter keys.
                    ArrayList result = new FFServerBusiness().search(mContext, searchText, page, filterDTO.getKeyList());
                    // Later pages are appended; a new search or a missing list takes the result as
                    // the new list.
                    if (mListContent != null && !newSearch) {
                        mListContent.addAll(result);
                    } else mListContent = result;
                } catch (NoSuchMethodException e) { e.printStackTrace(); } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Also after a failed request, so manageResults closes the loading dialog and ends
            // the download.
            new FilterDownloader().execute();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so scrolling cannot start a second download.
            downloading = true;
            // Reuses a progress dialog already on screen instead of stacking another.
            if (progressDialog == null || !progressDialog.isShowing())
                progressDialog = AlertUtils.showProgressDialog(mContext, "Loading", "Please wait...");
        }

        @Override
        protected void onPostExecute(String data) {
            // Nothing more happens here; the results are shown by the FilterDownloader started in
            // doInBackground.
            super.onPostExecute(data);
        }
    }

    /**
     * Loads or merges filters off the UI thread and then always calls manageResults, making it the
     * one finishing step of both the search path and the filter-only path.
     */
    public class FilterDownloader extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // With results present, a fresh filter set is loaded and merged; with none and no
                // filters yet, they are loaded for the first time and the stored preferences
                // reset; otherwise filters stay as they are.
                if (mListContent != null && mListContent.size() > 0) manageFilters(new FilterManger().loadSearchFilters(mContext, basic));
                else if (filterDTO==null) {
                    filterDTO = new FilterManger().loadSearchFilters(mContext, basic);
                    new PreferenceUtils().resetSearchFilterPreferences(mContext, "Search-Story");
                    basic = false;
                }
            } catch (Exception exception) {
                // A failure still reaches onPostExecute, so the loading indicators are cleared.
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            manageResults();
        }
    }

    /**
     * Requests the next page when scrolling stops with the end of the list in view.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Latest positions reported by onScroll; read when the scroll state changes.
         */
        private int currentFirstVisibleItem = 0;
        private int currentVisibleItemCount = 0;
        private int currentScrollState = 0;

        public EndlessScrollListener() {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The check runs on every state change, but only the idle state can pass it.
            currentScrollState = scrollState;
            this.loadMoreIfScrollCompleted();
        }

        // Loads the next page once scrolling stops at the end of the list
        private void loadMoreIfScrollCompleted() {
            // Example: first visible 5 plus 10 visible = 15 >= 15 items, in the idle state and
            // no download running, so the next page is requested. downloading is set first so
            // further scroll events cannot request the same page.
            if (((currentVisibleItemCount + currentFirstVisibleItem) >= (mListContent.size())) && currentScrollState == SCROLL_STATE_IDLE && !downloading) {
                downloading = true;
                currentPage++;
                downloadFragmentContent(currentPage);
            }
        }
    }

    /**
     * Caches the views of the inflated layout; built in onCreateView and used by every method that
     * touches the screen.
     */
    protected class ViewHolder {
        protected ListView mLvContent = null;
        protected ImageView ivRefresh = null;
        protected LinearLayout llRefresh = null;
        protected EditText etSearch = null;
        protected LinearLayout llFilter = null;
        protected TextView tvFilterCount = null;
        private ImageView ivCancel = null;
        private View filter = null;

        private ImageView ivBack = null;
        private TextView tvTitle = null;

        public ViewHolder() {
        }

        /**
         * Fills the search field with the saved text and routes clicks, item clicks and scroll
         * events to the fragment.
         */
        public void initContent(View view) {

            mLvContent = (ListView) view.findViewById(R.id.lv_contents);
            ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
            etSearch = (EditText) view.findViewById(R.id.et_search);
            etSearch.setText(searchText);
            llFilter = (LinearLayout) view.findViewById(R.id.ll_filter);
            tvFilterCount = (TextView) view.findViewById(R.id.tv_filter_count);
            filter = view.findViewById(R.id.ll_filter);
            llRefresh = (LinearLayout) view.findViewById(R.id.ll_list_refresh);
            ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);

            // The fragment's onClick handles these ids; any id outside its switch is handled only
            // by super.onClick.
            ivCancel.setOnClickListener(SearchFragment.this);
            llRefresh.setOnClickListener(SearchFragment.this);
            llFilter.setOnClickListener(SearchFragment.this);
            etSearch.setOnClickListener(SearchFragment.this);

            tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
            ivBack = (ImageView)view.findViewById(R.id.iv_arrow_back);
            ivBack.setOnClickListener(SearchFragment.this);

            mLvContent.setOnItemClickListener(SearchFragment.this);
            mLvContent.setOnScrollListener(new EndlessScrollListener());

            // Any editor action, whatever its action id, hides the keyboard, saves the untrimmed
            // text and restarts the search at page 1; returning true consumes the event.
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    hideKeyboard(etSearch);
                    searchText = etSearch.getText().toString();
                    saveSearchText(searchText);
                    downloadFragmentContent();
                    return true;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke saves the trimmed text, so a later download searches what is
                    // typed even without pressing the action key.
                    saveSearchText(etSearch.getText().toString().trim());
                    // The cancel icon shows only while the field holds a non-space character.
                    if (etSearch.getText().toString().trim().isEmpty()) {
                        ivCancel.setVisibility(View.GONE);
                    } else {
                        ivCancel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Applies the watcher's rule to the initial text, since setText above ran before the
            // watcher was attached.
            if (searchText.trim().isEmpty()) {
                ivCancel.setVisibility(View.GONE);
            }
        }
    }


}
