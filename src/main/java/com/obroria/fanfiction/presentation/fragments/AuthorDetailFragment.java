/*
 * Shows an author's profile: name, picture, a one-line summary, and rows that open the bio,
 * written stories, favorite stories and favorite authors. onCreate takes the author from the
 * "author" argument. onCreateView binds the views through ViewHolder and, when online, starts
 * AuthorDetailDownloader; when offline it shows the offline panel instead. The downloader fetches
 * the full profile on a background thread, then replaces authorBO and fills the views, so the list
 * rows use downloaded data once it arrives. A refresh button repeats the download, and TagAuthors
 * is shown on creation, after a successful download when logged in, and on resume when online and
 * logged in.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.AlertUtils;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.presentation.halper.TagAuthors;

import java.util.ArrayList;

/**
 * 
 * This class is used to show the initial page of author details.
 * 
 */
public class AuthorDetailFragment extends AbstractFragment implements
		View.OnClickListener {

	/**
	 * Created in onCreateView; setTitle, showBackButton and hideBackButton go through it, so they
	 * fail if called before the view is built.
	 */
	private ViewHolder mViewHolder = null;
	private AuthorBO authorBO = null;
	/**
	 * Shared across downloader runs, so a refresh can find a dialog that is already showing.
	 */
	protected ProgressDialog progressDialog = null;
	private TagAuthors tagAuthors = null;

	/**
	 * Initializing values
	 * 
	 * @param args
	 *            the bundle
	 * @return the author detail fragment
	 */
	public static AuthorDetailFragment newInstance(Bundle args) {
		AuthorDetailFragment fragment = new AuthorDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setTitle(String title) {
		mViewHolder.tvTitle.setText(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_author_detail, container,
				false);
		view.setOnClickListener(this);
		mViewHolder = new ViewHolder();

		mViewHolder.initContent(view);
		// Prepares the imageLoader and options that setContent later uses for the author picture.
		initImageLoader();

		// The download starts only with a connection; otherwise the info panel is hidden and the
		// offline message is shown.
		if (CodeUtils.isNetworkConnected(mContext)) {

			new AuthorDetailDownloader().execute();

		} else {

			mViewHolder.llAuthorInfo.setVisibility(View.GONE);
			mViewHolder.llOfflineMessage.setVisibility(View.VISIBLE);
		}
		// TagAuthors first gets the author from the arguments, and the downloaded one replaces it
		// after a successful download.
		tagAuthors = new TagAuthors(mContext, view);
		tagAuthors.setAuthorBO(authorBO);
		tagAuthors.show();
		setTitle(getTag());
		showBackButton();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so authorBO is set before the view and the downloader
		// use it.
		this.authorBO = (AuthorBO) getArguments().getSerializable("author");

	}

	/**
	 * 
	 * This class downloads author detail in the background.
	 * 
	 */
	public class AuthorDetailDownloader extends AsyncTask<Void, Void, AuthorBO> {

		@Override
		protected AuthorBO doInBackground(Void... params) {
			// Any exception in the download is printed and null is returned, which onPostExecute
			// treats as a failure.
			AuthorBO authorFullDetailBO = null;
			try {
				FFServerBusiness ffBusiness = new FFServerBusiness();
				authorFullDetailBO = ffBusiness.downloadAuthorDetails(
						mContext, authorBO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authorFullDetailBO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new progress dialog is created only if none is showing, so pressing refresh during
			// a load does not stack a second one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = AlertUtils.showProgressDialog(mContext,
						"Loading", "Please wait...");
			}
		}

		@Override
		protected void onPostExecute(AuthorBO result) {
			super.onPostExecute(result);

			// Dismissed on both success and failure.
			progressDialog.dismiss();

			// A result that arrives after the connection has dropped still falls to the offline
			// panel.
			if (result != null && CodeUtils.isNetworkConnected(mContext)) {
				mViewHolder.llAuthorInfo.setVisibility(View.VISIBLE);
				mViewHolder.llOfflineMessage.setVisibility(View.GONE);

				// Replaces the argument author, so formatDetail and later row clicks use the
				// downloaded lists and bio.
				authorBO = result;
				mViewHolder.setContent(authorBO);

				tagAuthors.setAuthorBO(authorBO);
				// After a download the tag view is shown again only when the login flag is set.
				if (Constants.USER_LOGIN_STATUS) {
					tagAuthors.show();
				}

			} else {

				mViewHolder.llAuthorInfo.setVisibility(View.GONE);
				mViewHolder.llOfflineMessage.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * 
	 * This class is used to init views, defined in
	 * layout_author_detail.xml and set data.
	 * 
	 */
	class ViewHolder {

		private RelativeLayout rltBio = null;
		private RelativeLayout rltMyStories = null;
		private RelativeLayout rltFavoriteStories = null;
		private RelativeLayout rltFavoriteAuthors = null;

		private TextView tvAuthorName = null;
		private TextView tvAuthorDetail = null;
		private ImageView ivAuthorImage = null;

		private LinearLayout llAuthorInfo = null;
		private LinearLayout llOfflineMessage = null;
		private ImageView ivBack = null;
		private TextView tvTitle = null;

		private Button btnRefresh = null;

		/**
		 * This method initializes views of inner elements.
		 * 
		 * @param view
		 *            : Parent view
		 */
		public void initContent(View view) {

			rltBio = (RelativeLayout) view.findViewById(R.id.rlt_bio);
			llAuthorInfo = (LinearLayout) view
					.findViewById(R.id.ll_author_info);
			llOfflineMessage = (LinearLayout) view
					.findViewById(R.id.ll_offline_message);
			btnRefresh = (Button) view.findViewById(R.id.btn_refresh_author_detail);

			rltMyStories = (RelativeLayout) view
					.findViewById(R.id.rlt_my_stories);
			rltFavoriteStories = (RelativeLayout) view
					.findViewById(R.id.rlt_favorite_stories);
			rltFavoriteAuthors = (RelativeLayout) view
					.findViewById(R.id.rlt_favorite_authors);

			tvAuthorName = (TextView) view.findViewById(R.id.tv_author_name);
			tvAuthorDetail = (TextView) view
					.findViewById(R.id.tv_author_detail);
			ivAuthorImage = (ImageView) view.findViewById(R.id.iv_author_image);
			rltBio.setOnClickListener(AuthorDetailFragment.this);
			rltMyStories.setOnClickListener(AuthorDetailFragment.this);
			rltFavoriteStories.setOnClickListener(AuthorDetailFragment.this);
			rltFavoriteAuthors.setOnClickListener(AuthorDetailFragment.this);
			btnRefresh.setOnClickListener(AuthorDetailFragment.this);
			
			tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
			ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
			ivBack.setOnClickListener(AuthorDetailFragment.this);
		}

		/**
		 * This method used to set data in views.
		 * 
		 * @param authorBO
		 *            : Object's data
		 */
		public void setContent(AuthorBO authorBO) {

			// Uses the downloaded title when it is not empty; otherwise it falls back to the
			// fragment's author title. Because onPostExecute passes the same object it just
			// stored, both usually refer to the same author.
			if (authorBO != null && !authorBO.getTitle().isEmpty()) {
				tvAuthorName.setText(JSManager.stripTags(authorBO.getTitle()));
			} else {
				tvAuthorName.setText(JSManager
						.stripTags(AuthorDetailFragment.this.authorBO
								.getTitle()));
			}

			// formatDetail reads the fragment's authorBO field, not this method's parameter.
			tvAuthorDetail.setText(formatDetail());
			imageLoader.displayImage("https:" + authorBO.getImageUrl(),
					ivAuthorImage, options);
		}

	}

	@Override
	public void onClick(View v) {

		// The base class handles the click first, and then the ids specific to this screen are
		// checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_refresh_author_detail:
			new AuthorDetailDownloader().execute();
			break;
			
		case R.id.rlt_bio:
			showAuthorBioFragment();
			break;

		case R.id.rlt_my_stories:
			// Before a download, these lists may be null; the helpers then do nothing, so the row
			// click has no effect.
			showStoriesFragment(authorBO.getListStoriesWritten(), "My Stories");
			break;

		case R.id.rlt_favorite_stories:
			showStoriesFragment(authorBO.getListFavoriteStories(),
					"Favorite Stories");
			break;

		case R.id.rlt_favorite_authors:
			showAuthorListFragment(authorBO.getListFavoriteAuthors());
			break;
		}

	}

	/**
	 * This method used to show Author list fragment.
	 */
	private void showAuthorListFragment(ArrayList<AuthorBO> list) {

		// The bundle stays empty, and the authors reach the fragment through setContent rather
		// than through its arguments.
		if (list != null) {
			Bundle bundle = new Bundle();

			AuthorListFragment fragment = AuthorListFragment.newInstance(bundle);
			fragment.setContent(list);
			mContext.commitAndAddToBackStack(fragment, R.id.rlt_main,
					"Favorite Authors", true);

		}
	}

	/**
	 * This method used to show Stories fragment.
	 */
	private void showStoriesFragment(ArrayList<StoryBO> list, String title) {

		if (list != null) {
			Bundle bundle = new Bundle();
			// These arguments name the parent screen, hide the filter and say the list is already
			// supplied through setContent.
			bundle.putString("parent", "Author-Detail");
			bundle.putBoolean("isFilterHidden", true);
			bundle.putBoolean("listPreAvailable", true);
			StoryFragment fragment = StoryFragment.newInstance(bundle);
			fragment.setContent(list);

			mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, title,
					true);
		}
	}

	/**
	 * This method used to show Author BiGraphy fragment.
	 */
	private void showAuthorBioFragment() {

		// The bio screen opens only when a non-empty biography exists.
		if (authorBO.getAutoBioGraphy() != null
				&& !authorBO.getAutoBioGraphy().isEmpty()) {
			Bundle bundle = new Bundle();
			bundle.putString("bio", authorBO.getAutoBioGraphy());
			Fragment fragment = AuthorBioGraphyFragment.newInstance(bundle);
			mContext.commitAndAddToBackStack(fragment, R.id.rlt_main, "Bio",
					true);
		}
	}

	/**
	 * This method is used to format AuthorBO data.
	 * 
	 * @return Formated data context.
	 */
	private String formatDetail() {

		// Example: a joining date, id 42, no update date and country "Canada" give "Joined: <date>
		// id: 42 Country: Canada". An update date adds " Profile Updated: <date> " after the id.
		StringBuilder builder = new StringBuilder();
		if (authorBO.getJoiningDate() != null) {
			builder.append("Joined: ");
			builder.append(CodeUtils.formatDate(authorBO.getJoiningDate(),
					Constants.AUTHOR_PROFILE_DATE_FORMAT));
			builder.append(" ");
		}

		builder.append("id: ");
		builder.append(authorBO.getRemoteId());

		if (authorBO.getUpdateDate() != null) {
			builder.append(" Profile Updated: ");

			builder.append(CodeUtils.formatDate(authorBO.getUpdateDate(),
					Constants.AUTHOR_PROFILE_DATE_FORMAT));
			builder.append(" ");
		}

		if (authorBO.getCountry() != null && !authorBO.getCountry().isEmpty()) {
			builder.append(" Country: ");
			builder.append(authorBO.getCountry());
		}

		return builder.toString();
	}

	@Override
	public void onResume() {
		super.onResume();

		// On resume the tags are shown again only when TagAuthors exists, the device is online and
		// the login flag is set.
		if (tagAuthors != null && CodeUtils.isNetworkConnected(mContext)
				&& Constants.USER_LOGIN_STATUS) {
			tagAuthors.show();
		}

		showBackButton();
	}

	@Override
	public void showBackButton() {
		mViewHolder.ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBackButton() {
		mViewHolder.ivBack.setVisibility(View.GONE);
	}

}
