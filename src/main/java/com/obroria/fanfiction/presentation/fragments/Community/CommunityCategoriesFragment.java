/*
 * Shows the community categories for a parent section and opens a community list when one is
 * picked. The arguments from newInstance give the parent name and the category URL, and onCreate
 * derives the fragment name from the parent, which keys the saved filter count and the filter
 * dialog. downloadData loads the filter definition, then starts a CategoriesDownloadTask whose
 * result comes back through onPostListLoad to set the adapter. If a saved preference says the
 * general community category was chosen, no download runs; that preference is cleared and a
 * community list for the URL "general" opens at once.
 */
package com.obroria.fanfiction.presentation.fragments.Community;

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
import com.obroria.fanfiction.presentation.adapters.CategoryAdapter;
import com.obroria.fanfiction.presentation.dialogs.FilterDialog;
import com.obroria.fanfiction.presentation.fragments.ListFragment;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

public class CommunityCategoriesFragment extends ListFragment implements
		DownloadListInterface, FragmentInterface {

	private FilterDTO filterDTO = null;
	private FilterDialog mFilterDialog;

	/**
	 * Kept so match can test titles by index; it is null until the first onPostListLoad.
	 */
	private ArrayList<CategoryBO> mListCategories = null;

	private String mParent, mFragmentName;

	private String categoryUrl;
	private boolean reset=false;
	/*
	 * This provides us with an Instance of the object to pass in arguments
	 */
	public static CommunityCategoriesFragment newInstance(Bundle bundle) {
		CommunityCategoriesFragment fragment = new CommunityCategoriesFragment();
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		mParent = bundle.getString("parent");
		// For example, parent "Anime" gives "Anime-Categories", the key used for saved filter
		// selections.
		mFragmentName = mParent + "-Categories";
		categoryUrl = bundle.getString("url");
	}

	@Override
	public void downloadData() {
		downloadFilters();
		downloadFragmentContent();
	}

	@Override
	public void refreshData() {
		reset=true;
		downloadFragmentContent();

	}

	@Override
	public void downloadFilters() {
		// Only the first call builds the filter definition; later calls keep the one already
		// loaded.
		if (filterDTO == null) {
			FilterManger filterManger = new FilterManger();
			filterDTO = filterManger.loadCommunityCategoriesFilter();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostListLoad(ArrayList listObjects) {
		mListCategories = listObjects;
		setAdapter(createNewAdapter(listObjects));
		super.onPostListLoad(listObjects);
	}

	@Override
	public void editButtonClick() {


	}

	@Override
	public ArrayAdapter createNewAdapter(ArrayList listObjects) {
		return new CategoryAdapter(mContext, listObjects);

	}

	@Override
	public boolean match(int index, String cs) {
		// Case-insensitive substring test, so title "Harry Potter" matches "pot". The index refers
		// to mListCategories, so it must follow the adapter's order.
		return mListCategories.get(index).getCategoryTitle().toLowerCase()
				.indexOf(cs.toLowerCase()) >= 0;
	}

	@Override
	public void showFilterDialog() {
		mFilterDialog = new FilterDialog(filterDTO, this, mFragmentName,
				mFragmentName);
		mFilterDialog.show(mContext.getSupportFragmentManager(), mFragmentName);

	}

	@Override
	public void deleteClicked() {


	}

	@Override
	public void itemClick(View view, int position, long id) {
		// The UI stays blocked during the fragment transaction, and showCommunityList releases it
		// afterwards.
		blockUI();
		CategoryBO categoryBO = (CategoryBO) getAdapter().getItem(position);
		
		showCommunityList(categoryBO);
		
	}

	private void showCommunityList(CategoryBO categoryBO) {
		Bundle bundle = new Bundle();
		bundle.putString("parent", mParent);
		bundle.putString("url", categoryBO.getCategoryURL());
		// The child list gets this parent and the category URL, and it derives its own filter
		// preference key from them.
		bundle.putBoolean("paging", true);

		Fragment fragment = CommunityListFragment.newInstance(bundle);
		String tag = categoryBO.getCategoryTitle();
		mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, tag, true);
		releaseUI();
		
	}

	@Override
	public boolean isPagingEnabled() {

		// Categories arrive in a single download, which is why loadNextPage does nothing.
		return false;
	}

	@Override
	public void loadNextPage(int pageNo) {

	}

	@Override
	public void downloadFragmentContent() {
		PreferenceUtils preferenceUtils = new PreferenceUtils();
		if(preferenceUtils.isGeneralCommunityCategorySelected(mContext)){
			// The preference is cleared before navigating, so coming back here loads the
			// categories instead of jumping to the general list again.
			preferenceUtils.resetGeneralCommunityPreference(mContext);
			CategoryBO categoryBO = new CategoryBO();
			categoryBO.setCategoryTitle("General Communities");
			categoryBO.setCategoryURL("general");
			showCommunityList(categoryBO);
		}
		else{
			// Both updateFilter and the download read filterDTO, so downloadFilters must have run
			// first, as downloadData ensures.
			updateFilter();
			onPreListLoad();
			new CategoriesDownloadTask(mContext, this, filterDTO.getKeyList())
			.execute(mFragmentName, categoryUrl);
	}
	}

	@Override
	public void onFilterChange() {
		reset = true;
		downloadFragmentContent();
	}
	@Override
	public void updateFilter(){
		FilterManger filterManger = new FilterManger();
		// Counts the saved selections stored under mFragmentName for this filter's keys and shows
		// that number on the filter button.
		int count = filterManger.getSelectedFilterCount(mContext,
				mFragmentName,filterDTO.getKeyList());
		setFilterCount(count);
	}
}
