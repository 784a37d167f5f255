/*
 * Shows the local reading list and acts as the login, logout and sync hub for the user's account
 * lists. Loading runs through downloadFragmentContent, which fetches the reading list from
 * UserBusiness, puts a blank StoryBO at index 0 and passes the list to onPostListLoad to build or
 * update the StoryAdapter. Login opens LoginFragment with this fragment as its callback, and a
 * successful login starts a SyncDataTask. That task reports back through onProgressChange,
 * onSyncSuccess and onSyncFailure. The syncing flag, set in syncData and cleared on success,
 * failure or logout, blocks the account-list buttons while a sync runs, and the last progress and
 * message are kept so they can be pushed to the adapter again.
 */
package com.obroria.fanfiction.presentation.fragments.Library;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.AsyncTasks.LoginTask;
import com.obroria.fanfiction.models.bl.AsyncTasks.LogoutTask;
import com.obroria.fanfiction.models.bl.AsyncTasks.StoriesDownloadTask;
import com.obroria.fanfiction.models.bl.AsyncTasks.SyncDataTask;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.bo.UserBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.activities.AbstractActivity;
import com.obroria.fanfiction.presentation.activities.BookReaderActivity;
import com.obroria.fanfiction.presentation.activities.LibraryActivity;
import com.obroria.fanfiction.presentation.adapters.StoryAdapter;
import com.obroria.fanfiction.presentation.fragments.AuthorListFragment;
import com.obroria.fanfiction.presentation.fragments.Community.CommunityListFragment;
import com.obroria.fanfiction.presentation.fragments.ListFragment;
import com.obroria.fanfiction.presentation.fragments.StoryFragment;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

/**
 * Fragment to view ReadingList.
 */
public class LibraryFragment extends ListFragment implements DownloadListInterface, FragmentInterface,
        LoginTask.LoginInterface, SyncDataTask.SyncDataInterface, LogoutTask.LogoutInterface {

    /**
     * Created fresh in onCreateView; its key list is only read when the next page is requested.
     */
    private FilterDTO filterDTO = null;
    /**
     * Reading list with a blank placeholder at index 0; match, deleteClicked and itemClick all
     * index into it, so their positions include that placeholder.
     */
    private ArrayList<StoryBO> mListStories = null;
    private StoryAdapter mStoryAdapter = null;
    /**
     * When true, the next onPostListLoad builds a new adapter instead of appending; set by
     * refreshData and onFilterChange and cleared once it is used.
     */
    private boolean reset = false;
    /**
     * True from downloadData until onPostListLoad finishes.
     */
    private boolean downloading = false;
    private boolean filterHidden = false;
    private boolean listPreAvailable = false;
    /**
     * Built in onCreate from the category URL and fragment name, then passed to
     * StoriesDownloadTask when paging.
     */
    private String preferenceKey = null;
    private boolean editMode = false;
    private View userFavorites = null;
    private LinearLayout llLogin = null;
    private ProgressDialog progressDialog = null;
    /**
     * True from syncData until onSyncSuccess, onSyncFailure or a logout cancels the task; while
     * true, the account-list buttons show an alert instead of opening a list.
     */
    private boolean syncing = false;
    private ImageView ivSettings = null;

    private String mParent, mFragmentName, categoryURL;
    private boolean isPagingEnabled;

    /**
     * Kept in a field so onSyncFailure and the logout path can cancel the running task.
     */
    private SyncDataTask syncDataTask;

    /**
     * Last rounded progress from onProgressChange, re-sent by refreshData and editButtonClick.
     */
    private double progress;

    /**
     * Last sync message from onProgressChange, re-sent together with progress.
     */
    private String message;

    /**
     * Callers must supply arguments, because onCreate reads them without a null check.
     */
    public static LibraryFragment newInstance(Bundle args) {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_library_fragment, null);
        initContent(view);

        filterDTO = new FilterDTO();
        // Starts the one-second delayed load, so the list fills after the view has been returned.
        downloadData();
        hideSearchView();
        hideFilterButton();
        showEdiView();

        ivSettings = (ImageView) view.findViewById(R.id.iv_settings);
        ivSettings.setVisibility(View.VISIBLE);
        // Opens the settings screen in the main container and adds it to the back stack.
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.commitAndAddToBackStack(new SettingsFragment(), R.id.rlt_main, "Options", true);
            }
        });

        return view;
    }

    /**
     * Toggles edit mode and shows or hides the delete button accordingly.
     */
    @Override
    public void editButtonClick() {
        // Each call flips between edit and normal mode, and the adapter is switched to match
        // before the list is reloaded.
        editMode = !editMode;
        toggleEditButtonText();
        if (editMode) {
            showDeleteButton();
            mStoryAdapter.setEdit(true);
            reloadList();
        } else {
            mStoryAdapter.setEdit(false);
            hideDeleteButton();
            reloadList();
        }
        // While a sync runs, re-sends the cached progress and message to the current adapter after
        // the reload.
        if (syncing)
            onProgressChange(progress, message);
    }

    /**
     * @param mContentList - Sets the content list.
     * @see ListFragment#setContent(ArrayList)
     */
    public void setContent(ArrayList<StoryBO> mContentList) {
        this.mContentList = mContentList;
    }

    /**
     * Reads the arguments and builds the preference key for this list.
     *
     * @see ListFragment#onCreate(Bundle)
     * @param savedInstanceState Bundle containing previous state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mParent = bundle.getString("parent");
        // For example, parent "Library" gives "Library-Story"; with url "/a/b/" the key becomes
        // "abLibrary-Story" once slashes are removed.
        mFragmentName = mParent + "-Story";
        categoryURL = bundle.getString("url");
        isPagingEnabled = bundle.getBoolean("paging");
        listPreAvailable = bundle.getBoolean("listPreAvailable");
        preferenceKey = categoryURL + mFragmentName;
        preferenceKey = preferenceKey.replaceAll("/", "");
    }

    /**
     * @see ListFragment#downloadData() Loads data in the list initially.
     *      Sets downloading mode to true.
     *      Loads the content after a one-second delay.
     */
    @Override
    public void downloadData() {
        downloading = true;
        onPreListLoad();
        // Posts to the Handler of the calling thread's looper, so the load runs on that thread
        // after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFragmentContent();
            }
        }, 1000);
    }

    /**
     * Marks the list for a reset, reloads it and refreshes the sync progress.
     */
    @Override
    public void refreshData() {
        reset = true;
        downloadData();
        // Runs at once with the cached values; the reload scheduled above runs later and builds a
        // new adapter because reset is true.
        onProgressChange(progress, message);
    }

    /**
     * No filters are available for the Reading List.
     *
     * @throws NoSuchMethodException
     */
    @Override
    public void downloadFilters() throws NoSuchMethodException {
    }

    /**
     * @param listStories - list of stories loaded.
     * @see ListFragment#onPostListLoad(ArrayList)
     */
    @Override
    public void onPostListLoad(ArrayList listStories) {
        mContentList = listStories;
        // A first load or a reset builds a new adapter; any other call is treated as a further
        // page to append.
        if ((mStoryAdapter == null) || reset) {
            reset = false;
            mStoryAdapter = (StoryAdapter)createNewAdapter(listStories);
            setAdapter(mStoryAdapter);
            reloadList();
        }
        else {
            // Paging stops on an empty page, on a page whose last story ID equals the current last
            // one, or when the page is longer than the current list. Otherwise it is appended: 10
            // stories plus a 5-story page with a different last ID gives 15.
            if (listStories.size() == 0) {
                setLoadingComplete(true);
            }

            else if (mListStories.get(mListStories.size() - 1).getStoryId()
                    .equals(((StoryBO) listStories.get(listStories.size() - 1)).getStoryId())) {
                setLoadingComplete(true);
            } else if (mListStories.size() > 0 && listStories.size() > mListStories.size()) {
                setLoadingComplete(true);
            } else {
                mListStories.addAll(listStories);
            }
            mStoryAdapter.updateList(mListStories);
        }
        // Passes the merged list, not the incoming page, to the parent.
        super.onPostListLoad(mListStories);
        downloading = false;
    }

    /**
     * Creates the story adapter and updates the login status.
     */
    @Override
    public ArrayAdapter createNewAdapter(ArrayList listStories) {

        mStoryAdapter = new StoryAdapter(mContext, listStories, editMode);
        mStoryAdapter.setReading(true);
        mStoryAdapter.setSyncing(syncing);
        mStoryAdapter.setFavoriteListListener(userFavoritesListener);
        // Login status is derived here: logged in only when stored user details exist and their
        // cookie string is non-empty.
        if(Constants.userBO != null && !Constants.userBO.getUserCookies().isEmpty())
            Constants.USER_LOGIN_STATUS = true;
        else
            Constants.USER_LOGIN_STATUS = false;
        return mStoryAdapter;
    }

    /**
     * compares search text with the title of story of the argument index.
     * @param index Story index
     * @param searchText string entered in search text
     */
    @Override
    public boolean match(int index, String searchText) {
        // Case-insensitive substring test: "ring" matches "The Lord of the Rings", and an empty
        // search text matches every title.
        return (mListStories.get(index).getTitle().toLowerCase().indexOf(searchText.toLowerCase())) >= 0;
    }

    /**
     * No filter is available for the Reading List.
     */
    @Override
    public void showFilterDialog() {

    }

    /**
     * Deletes the selected stories.
     */
    @Override
    public void deleteClicked() {
        // The selection flags are indexed like mListStories; the loop starts at 1 so the
        // placeholder at index 0 is never deleted.
        boolean[] stats = ((StoryAdapter) getAdapter()).getSelectedStats();
        DBHandler dbHandler = DBHandler.getInstance();
        for (int i = 1; i < mListStories.size(); i++) {
            if (stats[i]) {
                dbHandler.deleteStory(mListStories.get(i), false);
            }
        }
        // Re-reads the list after deleting, then leaves edit mode and schedules a full reset
        // reload.
        downloadFragmentContent();
        editButtonClick();
        refreshData();
    }

    /**
     * Opens BookReaderActivity to read the selected Story.
     * Sets Updated Reading Date of the selected Story.
     */
    @Override
    public void itemClick(View view, final int position, long id) {
        // The position counts the placeholder at index 0. The reading date is updated on the
        // object and in the database before the story object is sent to the reader.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoryBO storyBO = mListStories.get(position);
                storyBO = CodeUtils.updateStoryReadingDate(storyBO);
                DBHandler.getInstance().updateStoryReadingDate(storyBO);
                Bundle bundle = new Bundle();
                bundle.putSerializable("story", storyBO);
                Intent intent = new Intent(mContext, BookReaderActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // The transition is applied on the parent activity.
                mContext.getParent().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        });
    }

    @Override
    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

    @Override
    public void loadNextPage(int page) {
        onPreListLoad();
        // Arguments are fragment name, category URL and the page number as a string, in that
        // order.
        new StoriesDownloadTask(mContext, this, preferenceKey, filterDTO.getKeyList()).execute(mFragmentName,
                categoryURL, "" + page);
    }

    /**
     * Loads the reading list and puts an empty entry at index 0.
     */
    @Override
    public void downloadFragmentContent() {
        onPreListLoad();
        // Reloads the stored user each time so createNewAdapter derives the login status from
        // current data.
        Constants.userBO = new PreferenceUtils().getUserDetails(mContext);
        mListStories = (ArrayList<StoryBO>) new UserBusiness().getReadingList();
        // Inserts the placeholder that every index-based method here assumes is at position 0.
        mListStories.add(0, new StoryBO());
        onPostListLoad(mListStories);
    }

    /**
     * Reloads the content from scratch.
     */
    @Override
    public void onFilterChange() {
        reset = true;
        downloadFragmentContent();
    }

    /**
     * No filters are available for the Reading List.
     */
    @Override
    public void updateFilter() {
    }

    /**
     * @param userBO UserBO having the information of the logged in user.
     * @see LoginTask.LoginInterface#onLoginSuccess(UserBO) called after login successfully.
     */
    @Override
    public void onLoginSuccess(UserBO userBO) {

        // A null user leaves the global user unchanged but is still passed to saveUserDetails.
        if(userBO != null)
            Constants.userBO = userBO;
        new PreferenceUtils().saveUserDetails(mContext, userBO);
        refreshData();
        // Requires onParseDetail to have shown the login dialog first; it is then replaced by a
        // one-second "Loading data..." dialog before the sync starts.
        progressDialog.dismiss();
        progressDialog = AlertUtils.showProgressDialog(mContext, "", "Loading data...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 1000);

        syncData();
    }

    /**
     * @see LoginTask.LoginInterface#onParseDetail() shows progress dialog.
     */
    @Override
    public void onParseDetail() {
        // Posted to the UI thread because the dialog must be created there.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = AlertUtils.showProgressDialog(mContext, "", "Logging in...");
            }
        });
    }

    /**
     * @param errorMessage details of the error.
     * @see LoginTask.LoginInterface#onLoginFailure(String)
     *      Dismisses the logging-in progress dialog and shows Alert Dialog with the errorMessage message.
     */
    @Override
    public void onLoginFailure(String errorMessage) {
        progressDialog.dismiss();
        AlertUtils.showAlertDialog(mContext, errorMessage, null);
    }

    /**
     * Starts new thread to not affect the current UI thread and runs the Async task there.
     */
    private void syncData() {
        // Marks the sync in memory and in preferences and clears the stored favorites data before
        // the task refills it; the adapter is told at once so the list shows the syncing state.
        syncing = true;
        new UserBusiness().resetUserFavoriteData();
        new PreferenceUtils().saveSyncStatus(mContext, true);
        ((StoryAdapter) getAdapter()).setSyncing(true);
        refreshList();
        syncDataTask = new SyncDataTask(mContext,this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // executeOnExecutor with the thread pool lets the sync run alongside other
                // AsyncTasks instead of queueing behind them on the serial default executor.
                syncDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the list at once, then refreshData schedules a second, reset load one second
        // later.
        downloadFragmentContent();
        refreshData();
    }

    /**
     * called on successful completion of synchronization.
     */
    @Override
    public void onSyncSuccess() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the sync flag in preferences and records the sync time before the list is
                // redrawn.
                new PreferenceUtils().saveSyncStatus(mContext, false);
                ((StoryAdapter) getAdapter()).setSyncing(false);
                new PreferenceUtils().updateSyncTime(mContext);
                refreshList();
                // The alert appears only if syncing is still true, so a sync cancelled by logout
                // shows no completion message.
                if(syncing)
                    AlertUtils.showAlertDialog(mContext, "Sync Complete", "Your synchronization with FanFiction.net was successful", null);
                syncing = false;
            }
        });
    }

    /**
     * called on occurrence of any error in synchronization.
     */
    @Override
    public void onSyncFailure() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((StoryAdapter) getAdapter()).setSyncing(false);
                refreshList();
                syncing = false;
                // Cancels the stored task after the UI has been reset.
                syncDataTask.cancel(true);
                if(!CodeUtils.isNetworkConnected(mContext))
                    AlertUtils.showToast(mContext, "No Internet Access");
                else
                    AlertUtils.showAlertDialog(mContext, "Sync Failed", "Your synchronization with FanFiction.net was unsuccessful", null);
            }
        });
    }

    /**
     * called during synchronization to show progress of synchronization.
     *
     * @param progress percentage of synchronization done.
     * @param message message showing the current background task.
     */
    @Override
    public void onProgressChange(final double progress, final String message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double tProgress = progress;
                // Rounds to two decimals: 0.4567 becomes round(45.67) = 46, then 0.46.
                tProgress = (double) Math.round(tProgress * 100) / 100;
                // Cached so refreshData and editButtonClick can re-send them later.
                LibraryFragment.this.message = message;
                LibraryFragment.this.progress = tProgress;
                StoryAdapter storyAdapter = (StoryAdapter) getAdapter();
                storyAdapter.setProgress(tProgress);
                storyAdapter.setMessage(message);
                refreshList();
            }
        });
    }

    /**
     * Handed to every new StoryAdapter, which binds it to the account-list rows; the view ID picks
     * the action.
     */
    private View.OnClickListener userFavoritesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlt_my_stories:
                    // Lists are read only when no sync runs, because syncData clears the stored
                    // favorites data before refilling it.
                    if(!syncing) {
                        int sort = new PreferenceUtils().getMyListSortPreference(mContext);
                        ArrayList<StoryBO> listWrittenStories = (ArrayList<StoryBO>) new UserBusiness().getWrittenStoriesList(sort);
                        showStoriesFragment(listWrittenStories, "My Stories", "My Stories");
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.rlt_favorite_stories:
                    if(!syncing) {
                        int sort = new PreferenceUtils().getFavoriteListSortPreference(mContext);
                        ArrayList<StoryBO> listFavoriteStories = (ArrayList<StoryBO>) new UserBusiness().getFavoriteStoriesList(sort);
                        showStoriesFragment(listFavoriteStories, "Favorite Stories", "Favorite Stories");
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.rlt_favorite_authors:
                    if(!syncing) {
                        ArrayList<AuthorBO> listFavoriteAuthors = (ArrayList<AuthorBO>) new UserBusiness().getFavoriteAuthorsList();
                        showAuthorListFragment(listFavoriteAuthors, "Favorite Authors", "Favorite Authors");
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.ll_login:
                    ((LibraryActivity)getActivity()).isPurchased();
                    // Login is offered regardless of the purchase state.
                    boolean isPurchased = true;
                    if(isPurchased) {
                        // If logged in, any running sync is cancelled before logout; otherwise
                        // LoginFragment opens with this fragment as its callback.
                        if(Constants.USER_LOGIN_STATUS) {
                            progressDialog = AlertUtils.showProgressDialog(mContext, "", "Logging Out...");
                            if(syncing) {
                                syncing = false;
                                syncDataTask.cancel(true);
                            }
                            new LogoutTask(mContext, LibraryFragment.this).execute();

                        }
                        else {
                            // Passing this fragment makes LoginFragment report back to
                            // onParseDetail, onLoginSuccess and onLoginFailure.
                            mContext.commitAndAddToBackStack(new LoginFragment(LibraryFragment.this), R.id.rlt_main, "", true);


                        }
                    } else {
                        ((AbstractActivity)getActivity()).showProDialog("Upgrade", "This feature is only available in Fanfiction Pro. Get now?");
                    }
                    break;
                case R.id.rlt_sync_data:
                    // A second sync is refused while one is running.
                    if(!syncing)
                        syncData();
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.rlt_followed_stories:
                    if(!syncing) {
                        int sort = new PreferenceUtils().getFollowedListSortPreference(mContext);
                        ArrayList<StoryBO> listFollowedStories = (ArrayList<StoryBO>) new UserBusiness().getFollowedStoriesList(sort);
                        showStoriesFragment(listFollowedStories, "Followed Stories", "Followed Stories");
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.rlt_followed_authors:
                    if(!syncing) {
                        ArrayList<AuthorBO> listFollowedAuthors = (ArrayList<AuthorBO>) new UserBusiness().getFollowedAuthorsList();
                        showAuthorListFragment(listFollowedAuthors, "Followed Authors", "Followed Authors");
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
                case R.id.rlt_followed_communities:
                    if(!syncing) {
                        int sort = new PreferenceUtils().getFollowedCommunitySortPreference(mContext);
                        ArrayList<CommunityBO> listFollowedCommunities = (ArrayList<CommunityBO>) new UserBusiness().getFollowedCommunitiesList(sort);
                        showCommunityListFragment(listFollowedCommunities);
                    }
                    else
                        AlertUtils.showAlertDialog(mContext, "Syncing Data", "Your Sync is in progress", null);
                    break;
            }
        }
    };

    /**
     * A null list opens nothing, but an empty list still opens the fragment; title and type are
     * passed in separately.
     */
    private void showStoriesFragment(ArrayList<StoryBO> list, String title, String type) {
        if(list != null) {
            Bundle bundle = new Bundle();
            bundle.putString("parent", type);
            bundle.putString("type", type);
            bundle.putBoolean("listPreAvailable", true);
            StoryFragment fragment = StoryFragment.newInstance(bundle);
            fragment.setContent(list);
            mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, title, true);
        }
    }

    /**
     * As with stories, only a null list is ignored.
     */
    private void showAuthorListFragment(ArrayList<AuthorBO> list, String title, String type) {
        if(list != null) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            AuthorListFragment fragment = AuthorListFragment.newInstance(bundle);
            fragment.setContent(list);
            mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, title, true);
        }
    }

    private void showCommunityListFragment(ArrayList<CommunityBO> list) {
        // Unlike the other lists, an empty community list also opens nothing.
        if(list != null && list.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("parent", "Community");
            bundle.putString("type", "Followed Communities");
            bundle.putBoolean("paging", false);
            bundle.putBoolean("listPreAvailable", true);
            CommunityListFragment fragment = CommunityListFragment.newInstance(bundle);
            fragment.updateContent(list);
            mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, "Followed Communities", true);
        }
    }

    /**
     * @param message message stating logout successful.
     * @see LogoutTask.LogoutInterface#onLogoutSuccess(String)
     *      Saves details of UserBO to Preference Utils
     *      Notifies data set changed to change the user profile
     */
    @Override
    public void onLogoutSuccess(String message) {
        // Logout stores an empty UserBO instead of removing the details, so later reads still find
        // a user object.
        new PreferenceUtils().saveUserDetails(mContext, new UserBO());
        Constants.userBO = new UserBO();
        Constants.USER_LOGIN_STATUS = false;
        refreshList();
        // Dismisses the "Logging Out..." dialog shown by the login row handler.
        progressDialog.dismiss();
        AlertUtils.showAlertDialog(mContext, message, null);
    }

    /**
     * @param errorMessage details of the error.
     * @see LogoutTask.LogoutInterface#onLogoutFailure(String) dismisses the progress dialog
     *      and shows a no-internet toast when offline, else an Alert Dialog stating logOut failure
     */
    @Override
    public void onLogoutFailure(String errorMessage) {

        // Without a network the raw error is replaced by a no-internet toast.
        progressDialog.dismiss();
        if(!CodeUtils.isNetworkConnected(mContext))
            AlertUtils.showToast(mContext, "No Internet Access");
        else
            AlertUtils.showAlertDialog(mContext, errorMessage, null);
    }
}
