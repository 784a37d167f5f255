/*
 * Shows the user's favorite or followed authors, chosen by the "type" argument and loaded locally
 * through UserBusiness, and lets the user remove selected entries. downloadData runs on every
 * resume and whenever the fragment becomes visible, and onPostListLoad then installs a fresh
 * AuthorAdapter that keeps the previous adapter's edit flag. In edit mode the adapter reports a
 * per-row selection array, and deleteClicked starts PushAuthorToServer, which clears each selected
 * author's flag, reports it to the server, saves it, then leaves edit mode and reloads. Loading,
 * matching and deletion all index mListAuthors, so its positions must line up with the adapter
 * rows.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.presentation.adapters.AuthorAdapter;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

/**
 * Lists the user's favorite or followed authors
 */
public class AuthorListFragment extends ListFragment implements
		FragmentInterface {

	/**
	 * Replaced on each downloadData call for the two known types and left unchanged for any other
	 * type.
	 */
	private ArrayList<AuthorBO> mListAuthors = null;
	private boolean isPagingEnabled;
	private AuthorAdapter mAuthorAdapter = null;
	private ProgressDialog dialog = null;

	private boolean editMode = false;
	/**
	 * Set in onCreate from the "type" argument, defaulting to "", in which case no list is loaded
	 * and no edit view is shown.
	 */
	private String type = "";

	public static AuthorListFragment newInstance(Bundle args) {
		AuthorListFragment fragment = new AuthorListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * For the two known types, downloadData overwrites whatever list is set here.
	 */
	public void setContent(ArrayList<AuthorBO> listAuthors) {
		this.mListAuthors = listAuthors;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads whenever the fragment becomes visible to the user, in addition to the load in
		// onResume.
		if (isVisibleToUser) {
			downloadData();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments must not be null, which newInstance ensures; a missing "paging" entry reads
		// as false.
		isPagingEnabled = bundle.getBoolean("paging");
		type = bundle.getString("type", "");

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		hideFilterButton();
		// Only the two deletable list types get the edit control.
		if (type.equals("Favorite Authors")||type.equals("Followed Authors")) {
			showEdiView();
		}
		return v;
	}

	@Override
	public void downloadData() {
		if (type.equals("Favorite Authors")) {
			// The cast requires the returned list to be an ArrayList, otherwise a
			// ClassCastException is thrown.
			mListAuthors = (ArrayList<AuthorBO>) new UserBusiness()
					.getFavoriteAuthorsList();
		} else if (type.equals("Followed Authors")) {
			mListAuthors = (ArrayList<AuthorBO>) new UserBusiness()
					.getFollowedAuthorsList();
		}

		onPostListLoad(mListAuthors);
	}

	@Override
	public void refreshData() {
		onPreListLoad();
		// Shows the loading state at once, then posts the download 300 ms later on the Handler of
		// the calling thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				downloadData();
			}
		}, 300);

	}

	@SuppressWarnings("unchecked")
	public void onPostListLoad(final ArrayList listAuthors) {
		mAuthorAdapter = (AuthorAdapter) createNewAdapter(listAuthors);
		setAdapter(mAuthorAdapter);
		// The superclass receives mListAuthors rather than the argument; on the downloadData path
		// both are the same list.
		super.onPostListLoad(mListAuthors);
	}

	@Override
	public void editButtonClick() {
		// Each click flips the mode, so entering and leaving edit mode swap the search view for
		// the delete button and update the adapter's edit flag.
		editMode = !editMode;
		toggleEditButtonText();
		if (editMode) {
			showDeleteButton();
			hideSearchView();
			((AuthorAdapter) getAdapter()).setEdit(true);
			reloadList();
		} else {
			((AuthorAdapter) getAdapter()).setEdit(false);
			showSearchView();
			hideDeleteButton();
			reloadList();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayAdapter createNewAdapter(ArrayList listAuthors) {
		AuthorAdapter authorAdapter = new AuthorAdapter(mContext, listAuthors);
		if (mAuthorAdapter != null) {
			// Carries the edit flag over, so a reload during edit mode (edit true) yields a new
			// adapter that is still in edit mode.
			authorAdapter.setEdit(mAuthorAdapter.isEdit());
		}
		mAuthorAdapter = authorAdapter;
		return mAuthorAdapter;
	}

	@Override
	public boolean match(int position, String filterText) {
		// Case-insensitive substring match on the title, for example filter "ann" matches
		// "Joanna".
		return mListAuthors.get(position).getTitle().toLowerCase()
				.indexOf(filterText.toLowerCase()) >= 0;
	}

	@Override
	public void showFilterDialog() {

	}

	@Override
	public void deleteClicked() {
		// Runs the removals on a background thread, with the progress dialog on the UI thread.
		new PushAuthorToServer().execute();

	}

	@Override
	public void itemClick(View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Reads the author from the adapter's own list, so position refers to the displayed rows.
		AuthorBO authorBO = ((AuthorAdapter) getAdapter())
				.getListAuthors().get(position);
		bundle.putSerializable("author", authorBO);
		Fragment fragment = AuthorDetailFragment.newInstance(bundle);
		mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, "Profile",
				true);
	}

	@Override
	public boolean isPagingEnabled() {
		return isPagingEnabled;
	}

	@Override
	public void loadNextPage(int page) {

	}

	@Override
	public void downloadFragmentContent() {

	}

	@Override
	public void onFilterChange() {

	}

	@Override
	public void updateFilter() {

	}

	@Override
	public void downloadFilters() throws NoSuchMethodException {

	}

	class PushAuthorToServer extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean returnResult = false;
			try {
				boolean[] isSelected = ((AuthorAdapter) getAdapter())
						.getSelectedStats();
				// Starts true and turns false at the first failed server call, then stays false;
				// results true, false, true give false.
				boolean deleted = true;

				for (int i = 0; i < mListAuthors.size(); i++) {
					AuthorBO authorBO = mListAuthors.get(i);

					// isSelected is indexed by mListAuthors positions, so it must be at least as
					// long as that list.
					if (isSelected[i]) {
						if (type.equals("Favorite Authors")) {
							authorBO.setFavorite(false);
							boolean flag = new FFServerBusiness()
									.setAuthorForFavorite(mContext,
											authorBO.getRemoteId(), false);
							if (deleted) {
								deleted = flag;
							}
						} else if (type.equals("Followed Authors")) {
							authorBO.setFollowed(false);
							boolean flag = new FFServerBusiness()
									.setAuthorForFollow(mContext,
											authorBO.getRemoteId(), false);
							if (deleted) {
								deleted = flag;
							}
						}
						// The local change is saved whether or not the server call succeeded.
						authorBO.save();
					}

				}

				returnResult = deleted;

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return returnResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in a fragment field so onPostExecute can dismiss it.
			dialog = AlertUtils.showProgressDialog(mContext, "", "Deleting...");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				AlertUtils.showAlertDialog(mContext,
						"Successfully deleted", null);
			} else {
				AlertUtils.showAlertDialog(mContext,
						"Some author cannot be deleted", null);
			}
			// downloadFragmentContent does nothing here; editButtonClick toggles edit mode off
			// again when deletion started in edit mode, then refreshData reloads after its delay.
			downloadFragmentContent();
			editButtonClick();
			refreshData();

		}

	}

	public void onResume() {
		super.onResume();
		// Reloads on every resume, for example after returning from AuthorDetailFragment.
		downloadData();
	}

}
