/*
 * Feeds a list view with one row per author, showing the title with tags stripped, the remote id
 * and the story count. In edit mode each row shows a checkbox whose state is kept in a parallel
 * flag array. The adapter is itself the checkboxes' click listener and writes each click back at
 * the position stored in the box's tag. Callers turn editing on with setEdit and read the choices
 * through getSelectedStats, where flag i belongs to author i.
 */
package com.obroria.fanfiction.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bo.AuthorBO;

import java.util.ArrayList;

/**
 *This calss is adapter for Author.
 * 
 */
public class AuthorAdapter extends ArrayAdapter<AuthorBO> implements View.OnClickListener {
	private ArrayList<AuthorBO> listAuthors = null;
	private boolean edit = false;
	/**
	 * One checked flag per author, indexed by list position and sized from the list given last.
	 */
	private boolean selectedStats[] = null;
	private Context mContext = null;
	private DisplayImageOptions options = null;

	public AuthorAdapter(Context context, ArrayList<AuthorBO> listAuthors) {
		super(context, R.layout.layout_author_item);
		mContext = context;
		this.listAuthors = listAuthors;
		this.selectedStats = new boolean[listAuthors.size()];

	}

	public ArrayList<AuthorBO> getListAuthors() {
		return listAuthors;
	}

	/**
	 * Swaps the data and resets every checked flag; the list redraws only when the caller notifies
	 * the adapter.
	 */
	public void setListAuthors(ArrayList<AuthorBO> listAuthors) {
		this.listAuthors = listAuthors;
		this.selectedStats = new boolean[listAuthors.size()];
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	@Override
	public int getCount() {
		return listAuthors.size();
	}

	@Override
	public AuthorBO getItem(int position) {
		return listAuthors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listAuthors.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuthorBO authorBO = listAuthors.get(position);
		// Recycled rows skip inflation, so every field below is set again on each call to replace
		// the previous author's values.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_author_item, null);
		}
		TextView authorTitle = (TextView) convertView.findViewById(R.id.tv_author_title);
		TextView storyCount = (TextView) convertView.findViewById(R.id.tv_stories_count);
		TextView authorId = (TextView) convertView.findViewById(R.id.tv_author_id);
		authorTitle.setText(JSManager.stripTags(authorBO.getTitle()));
		authorId.setText(authorBO.getRemoteId());
		// Appending an empty string passes text rather than an int, which setText would treat as a
		// resource id.
		storyCount.setText(authorBO.getStoriesWrittenCount() + "");
		CheckBox cbEdit = (CheckBox) convertView.findViewById(R.id.cb_remove);
		if (edit == true) {
			cbEdit.setOnClickListener(this);
			cbEdit.setTag(position);
			cbEdit.setVisibility(View.VISIBLE);
			// The checked state is set from the flags every time because a recycled checkbox still
			// holds the state of the row it showed before.
			if (selectedStats[position] == true) {
				cbEdit.setChecked(true);
			} else {
				cbEdit.setChecked(false);
			}
		} else {
			cbEdit.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateList(ArrayList listAuthors) {
		this.listAuthors = listAuthors;
		// The flags are rebuilt at the new size, so a new list starts with nothing selected.
		selectedStats = new boolean[listAuthors.size()];
	}

	@Override
	public void onClick(View v) {
		// The tag holds the row position as an Integer, so tag 3 parses back to 3 and updates flag
		// 3.
		int position = Integer.parseInt(v.getTag().toString());
		selectedStats[position] = ((CheckBox) v).isChecked();
	}

	public boolean[] getSelectedStats() {
		return selectedStats;
	}
}
