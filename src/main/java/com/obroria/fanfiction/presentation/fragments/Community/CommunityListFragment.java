/*
 * Lists communities and opens a story list when one is tapped. The communities are either
 * downloaded for a category, page by page, or come from a list given in advance, such as the
 * user's followed communities. onCreate reads the arguments and builds preferenceKey, which
 * together with the fragment name selects the saved filter settings. downloadData loads the filter
 * definition on a background FilterDownloader when none is loaded, then downloadFragmentContent
 * starts a CommunityDownloadTask; its pages return through onPostListLoad, which replaces or
 * extends mListCommunities. For followed communities, edit mode marks rows and deleteClicked
 * unfollows them through PushCommunityToServer.
 */
package com.obroria.fanfiction.presentation.fragments.Community;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.AsyncTasks.CommunityDownloadTask;
import com.obroria.fanfiction.models.bl.filters.FilterManger;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.adapters.CommunityAdapter;
import com.obroria.fanfiction.presentation.dialogs.FilterDialog;
import com.obroria.fanfiction.presentation.fragments.ListFragment;
import com.obroria.fanfiction.presentation.fragments.StoryFragment;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

public class CommunityListFragment extends ListFragment implements
		DownloadListInterface, FragmentInterface {

	private FilterDialog filterDialog = null;
	private FilterDTO filterDTO = null;

	private boolean reset = true;

	private ArrayList<CommunityBO> mListCommunities = null;

	private String mFragmentName, mParent;
	private CommunityAdapter mCommunityAdapter = null;
	/**
	 * When true, the list comes from updateContent or from the followed communities, and no
	 * filters or downloads are used.
	 */
	private boolean listPreAvailable = false;
	private boolean isFilterChanged = false;
	private String preferenceKey = null;
	private String type = "";
	private boolean isPagingEnabled;
	private String categoryURL;
	private boolean editMode = false;
	private ProgressDialog dialog = null;

	/*
	 * This provides us with an Instance of the object to pass in arguments
	 */
	public static CommunityListFragment newInstance(Bundle bundle) {
		CommunityListFragment fragment = new CommunityListFragment();
		fragment.setArguments(bundle);
		return fragment;

	}

	/**
	 * Must be called before the fragment loads data when listPreAvailable is set, because
	 * downloadFragmentContent then shows this list as it is.
	 */
	public void updateContent(ArrayList<CommunityBO> followedCommunities) {
		mListCommunities = followedCommunities;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		hideSearchView();
		if (listPreAvailable) {
			hideFilterButton();
		}
		// Followed lists bring back the filter, edit and search controls that were hidden above,
		// and they load their filter here so that downloadData skips the background filter load.
		if (type.equals("Followed Communities")) {
			showFilterButton();
			showEdiView();
			showSearchView();
			FilterManger filterManger = new FilterManger();
			filterDTO = filterManger.loadFollowedCommunitiesFilter();
			// The count is read under the keys the filter dialog saves to.
			preferenceKey = "Followed-Community-List";
			mFragmentName = preferenceKey;
			updateFilter();

		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mParent = bundle.getString("parent");
		mFragmentName = mParent + "-List";
		categoryURL = bundle.getString("url");
		isPagingEnabled = bundle.getBoolean("paging");
		listPreAvailable = bundle.getBoolean("listPreAvailable");
		// For example, URL "anime/Naruto" and parent "Browse" give "anime/NarutoBrowse-List",
		// which becomes "animeNarutoBrowse-List" once the slashes are removed.
		preferenceKey = categoryURL + mFragmentName;
		preferenceKey = preferenceKey.replaceAll("/", "");
		type = bundle.getString("type", "");
		if (type == null)
			type = "";

	}

	/**
	 * Appends the first two stored general-community preferences as path segments, so "general"
	 * with "a" and "b" becomes "general/a/b". At least two entries are required.
	 */
	private void makeGeneralCategoryURL() {
		PreferenceUtils preferenceUtils = new PreferenceUtils();
		String[] preferences = preferenceUtils.getGeneralCommunityPreferences(mContext);
		
		categoryURL = categoryURL + "/"+ preferences[0] + "/"+ preferences[1];
		

	}

	@Override
	public void downloadData() {
		// A filter that is already loaded, or a supplied list, skips the background filter load.
		if (listPreAvailable || filterDTO != null) {
			downloadFragmentContent();
		} else {
			new FilterDownloader().execute();
		}

	}

	@Override
	public void refreshData() {
		isFilterChanged = true;
		downloadFragmentContent();

	}

	@Override
	public void downloadFilters() throws NoSuchMethodException {
		if (!listPreAvailable && filterDTO == null) {
			FilterManger filterManger = new FilterManger();
			// Runs on the FilterDownloader background thread and loads the filter options for the
			// path "communities/<categoryURL>/".
			filterDTO = filterManger.loadCommunityStoryFilters(mContext,
					"communities/" + categoryURL + "/");
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostListLoad(ArrayList listObjects) {
		// The whole list is replaced on the first load, after a filter change or a refresh, for a
		// list already available, or when no list exists. Otherwise the result is treated as the
		// next page and appended.
		if (mCommunityAdapter == null || isFilterChanged || listPreAvailable
				|| mListCommunities == null) {
			isFilterChanged = false;
			mListCommunities = listObjects;
			mCommunityAdapter = (CommunityAdapter) createNewAdapter(mListCommunities);
			setAdapter(mCommunityAdapter);
		} else if (listObjects != null) {
			if (listObjects.size() == 0) {
				setLoadingComplete(true);
			} else {
				// A later page is rejected, and paging stops, when its last ID equals the current
				// last ID, when its first ID equals the current first ID, or when its first ID is
				// already loaded. For example, with IDs 1 to 25 loaded and a page starting at 20,
				// isRepeat stops paging and nothing is appended.
				if (mListCommunities.get((mListCommunities.size() - 1))
						.getCommunityID()
						.equals(((CommunityBO) listObjects.get(listObjects
								.size() - 1)).getCommunityID()))
					setLoadingComplete(true);
				else if (mListCommunities.get(0).getCommunityID()
						.equals(((CommunityBO) listObjects.get(0)).getCommunityID()))
					setLoadingComplete(true);
				else if (isRepeat(listObjects)) {
					setLoadingComplete(true);
				} else {
					mListCommunities.addAll(listObjects);
					mCommunityAdapter.updateList(mListCommunities);
				}

			}
		}
		// The whole accumulated list is passed on, not only the new page.
		super.onPostListLoad(mListCommunities);
	}

	private boolean isRepeat(ArrayList listObjects) {

		// Only the first item of the new page is checked against every loaded ID.
		for (CommunityBO communityBO : mListCommunities) {
			if (communityBO.getCommunityID().equals(
					((CommunityBO) listObjects.get(0)).getCommunityID()))
				return true;
		}
		return false;
	}

	@Override
	public void editButtonClick() {
		// The list is reloaded on each toggle so that every row picks up the adapter's new edit
		// state.
		editMode = !editMode;
		toggleEditButtonText();
		if (editMode) {
			hideSearchView();
			showDeleteButton();
			((CommunityAdapter) getAdapter()).setEdit(true);
			reloadList();
		} else {
			showSearchView();
			hideDeleteButton();
			((CommunityAdapter) getAdapter()).setEdit(false);
			reloadList();
		}

	}

	@Override
	public ArrayAdapter createNewAdapter(ArrayList listObjects) {
		if (listObjects == null)
			listObjects = new ArrayList<CommunityBO>();
		CommunityAdapter communityAdapter = new CommunityAdapter(mContext,
				listObjects);
		if (mCommunityAdapter != null) {
			// Copies the edit state to the new adapter, so a reload during edit mode keeps the
			// selection controls.
			communityAdapter.setEdit(mCommunityAdapter.isEdit());
		}
		mCommunityAdapter = communityAdapter;
		return mCommunityAdapter;

	}

	@Override
	public boolean match(int index, String cs) {
		return mListCommunities.get(index).getTitle().toLowerCase()
				.indexOf(cs.toLowerCase()) >= 0;
	}

	@Override
	public void showFilterDialog() {
		// Followed lists reload the filter and switch both keys to "Followed-Community-List", so
		// the dialog saves to the same keys that onCreateView reads the count from.
		if (type.equals("Followed Communities")) {
			FilterManger filterManger = new FilterManger();
			filterDTO = filterManger.loadFollowedCommunitiesFilter();
			preferenceKey = "Followed-Community-List";
			mFragmentName = preferenceKey;

		}
		filterDialog = new FilterDialog(filterDTO, this, mFragmentName,
				preferenceKey);
		filterDialog.show(mContext.getSupportFragmentManager(), mFragmentName);

	}

	@Override
	public void deleteClicked() {
		new PushCommunityToServer().execute();

	}

	@Override
	public void itemClick(View view, int position, long id) {
		CommunityBO communityBO = mListCommunities.get(position);
		if (type.equals("Followed Communities")) {
			// For followed communities, the row is taken from the adapter's own list, which is
			// what the rows display.
			communityBO = ((CommunityAdapter) getAdapter()).getListCommunities()
					.get(position);
		}
		// Stored in a static field, so it can be reached outside this fragment.
		Constants.SELECTED_COMMUNITY = communityBO;
		String url = communityBO.getUrl();
		// A URL without the "/community" prefix is built from parts: URL "fans" and ID "123" give
		// "community/fans/123/".
		if (!url.startsWith("/community")) {
			url = "community/" + communityBO.getUrl() + "/"
					+ communityBO.getCommunityID() + "/";
		}
		Bundle bundle = new Bundle();
		bundle.putString("parent", mParent);
		bundle.putString("url", url);
		bundle.putBoolean("paging", true);
		bundle.putBoolean("isSearchHidden", true);
		Fragment fragment = StoryFragment.newInstance(bundle);
		String tag = communityBO.getTitle();
		mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, tag, true);

	}

	@Override
	public boolean isPagingEnabled() {

		return isPagingEnabled;
	}

	@Override
	public void loadNextPage(int pageNo) {
		onPreListLoad();
		// Repeats the first-page request with the page number as text; downloadFragmentContent
		// sends "0".
		new CommunityDownloadTask(mContext, this, filterDTO.getKeyList())
				.execute(mFragmentName, preferenceKey,
						categoryURL, "" + pageNo);

	}

	@Override
	public void downloadFragmentContent() {
		onPreListLoad();
		// The download path needs filterDTO to be set, which downloadData guarantees before it
		// calls here.
		if (!listPreAvailable) {
			updateFilter();
			new CommunityDownloadTask(mContext, this, filterDTO.getKeyList())
					.execute(mFragmentName, preferenceKey,
							categoryURL, "0");
		} else {
			if (type.equals("Followed Communities")) {
				// Followed communities are read again on each load, using the saved sort
				// preference.
				int sort = new PreferenceUtils()
						.getFollowedCommunitySortPreference(mContext);
				UserBusiness userBusiness = new UserBusiness();
				mListCommunities = (ArrayList) userBusiness.getFollowedCommunitiesList(sort);
				onPostListLoad(mListCommunities);
			} else {
				// Any other supplied list is shown as set by updateContent.
				onPostListLoad(mListCommunities);
			}
		}

	}

	@Override
	public void onFilterChange() {
		isFilterChanged = true;
		updateFilter();
		downloadFragmentContent();

	}

	@Override
	public void updateFilter() {
		FilterManger filterManger = new FilterManger();
		// The count is read under both preferenceKey and mFragmentName, so these must match the
		// keys the filter dialog saves to.
		int count = filterManger.getSelectedFilterCount(mContext,
				preferenceKey, mFragmentName, filterDTO.getKeyList());
		setFilterCount(count);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Followed communities may have changed elsewhere, so reload them
		if (type.equals("Followed Communities")) {
			int sort = new PreferenceUtils()
					.getFollowedCommunitySortPreference(mContext);
			UserBusiness userBusiness = new UserBusiness();
			mListCommunities = (ArrayList) userBusiness.getFollowedCommunitiesList(sort);
			onPostListLoad(mListCommunities);
		}
	}

	class PushCommunityToServer extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				CommunityAdapter communityAdapter = (CommunityAdapter) getAdapter();

				// selected is indexed like mListCommunities. Each marked community is unfollowed
				// on the server and saved locally even when the server call fails. status becomes
				// false once any call fails.
				boolean[] selected = communityAdapter.getSelectedStats();
				boolean status = true;
				for (int i = 0; i < mListCommunities.size(); i++) {
					CommunityBO communityBO = mListCommunities.get(i);
					if (selected[i]) {
						communityBO.setFollowed(false);
						FFServerBusiness ffServerBusiness = new FFServerBusiness();
						boolean result = ffServerBusiness
								.setCommunityForFollow(mContext,
										communityBO.getCommunityID(), false);
						// The first failure latches status to false, and later successes do not
						// reset it.
						if (status)
							status = result;
						communityBO.save();
					}
				}
				return status;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a field so that onPostExecute can dismiss it.
			dialog = AlertUtils.showProgressDialog(mContext, "", "Deleting...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (!result)
				AlertUtils.showAlertDialog(mContext,
						"Some Communities cannot be deleted", null);
			// After deletion the list is reloaded and editButtonClick toggles edit mode again.
			// refreshData then marks the result as a replacement and loads the list once more.
			downloadFragmentContent();
			editButtonClick();
			refreshData();

		}

	}

	public class FilterDownloader extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Loads the filters off the main thread. An exception is only printed, and the
				// returned null is ignored.
				downloadFilters();
			} catch (NoSuchMethodException e) {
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
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The content download starts only after the filter load finishes, because it reads
			// filterDTO.
			downloadFragmentContent();
		}
	}

}
