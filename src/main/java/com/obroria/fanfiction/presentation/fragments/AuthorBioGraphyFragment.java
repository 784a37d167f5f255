/*
 * Shows an author's biography, received as an HTML string under the "bio" argument, in a text view
 * with a title bar and a back arrow. onCreate reads the argument before onCreateView renders it
 * with Html.fromHtml, and the title is taken from the fragment's tag.
 */
package com.obroria.fanfiction.presentation.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.fanfiction.R;

/**
 * 
 * This class is used to show the AuthorBioGraphy.
 */
public class AuthorBioGraphyFragment extends AbstractFragment {

	private String authorBIO = null;
	private TextView tvBIO;
	private ImageView ivBack = null;
	private TextView tvTitle = null;

	/**
	 * Initializing values
	 * 
	 * @param args
	 *            the bundle
	 * @return the author biograph fragment
	 */
	public static AuthorBioGraphyFragment newInstance(Bundle args) {
		AuthorBioGraphyFragment fragment = new AuthorBioGraphyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setTitle(String title) {
		// tvTitle is assigned only in onCreateView, so this works only after the view exists.
		tvTitle.setText(title);
	}

	@Override
	public void showBackButton() {
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideBackButton() {
		ivBack.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_author_bio, container,
				false);
		tvBIO = (TextView) view.findViewById(R.id.tv_author_bio);
		Log.i("Author BIO ", this.authorBIO);
		tvBIO.setText(Html.fromHtml(authorBIO));

		tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
		ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
		// The fragment itself is the listener, so back-arrow clicks go to the click handling it
		// inherits.
		ivBack.setOnClickListener(this);
		setTitle(getTag());

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializable can read the value because the String stored with putString is
		// serializable.
		authorBIO = (String) getArguments().getSerializable("bio");
	}

}
