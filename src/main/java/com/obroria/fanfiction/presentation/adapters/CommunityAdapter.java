/*
 * Feeds a list view with one row per community: title, description and a one-line summary of its
 * details. As in the author list, edit mode shows a checkbox per row. Its clicks come back to this
 * adapter through onClick and land in a flag array indexed by position, which callers read through
 * getSelectedStats. updateList replaces the data, clears the flags and redraws, while
 * setListCommunities does the first two only.
 */
package com.obroria.fanfiction.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.CommunityBO;

import java.util.ArrayList;

/**
 * This class is adapter for Community.
 * 
 */
public class CommunityAdapter extends ArrayAdapter<CommunityBO> implements View.OnClickListener {
	private ArrayList<CommunityBO> listCommunities = null;
	private boolean edit = false;
	/**
	 * One checked flag per community position, rebuilt empty whenever the list is replaced.
	 */
	private boolean selectedStats[] = null;
	private Context mContext = null;
	public CommunityAdapter(Context context, ArrayList<CommunityBO> listCommunities) {
		super(context, R.layout.layout_community_item);
		mContext = context;
		this.listCommunities = listCommunities;
		this.selectedStats = new boolean[listCommunities.size()];
	}

	public void updateList(ArrayList<CommunityBO> listCommunities) {
		this.listCommunities = listCommunities;
		this.selectedStats = new boolean[this.listCommunities.size()];
		notifyDataSetChanged();
	}
	public ArrayList<CommunityBO> getListCommunities() {
		return listCommunities;
	}

	public void setListCommunities(ArrayList<CommunityBO> listCommunities) {
		this.listCommunities = listCommunities;
		this.selectedStats = new boolean[this.listCommunities.size()];
	}

	@Override
	public int getCount() {
		return listCommunities.size();
	}

	@Override
	public CommunityBO getItem(int position) {
		return listCommunities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listCommunities.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityBO communityBO = listCommunities.get(position);
	
		 // A new row is inflated on every call and convertView is never reused, so each row starts
		 // from the layout's defaults.
		 convertView =LayoutInflater.from(mContext).inflate(
				R.layout.layout_community_item, null);
	
		TextView communityTitle = (TextView) convertView.findViewById(R.id.tv_community_title);
		TextView communityDescription = (TextView) convertView.findViewById(R.id.tv_community_discription);
		TextView communityDetails = (TextView) convertView.findViewById(R.id.tv_community_details);
		communityTitle.setText(communityBO.getTitle());
		communityDescription.setText(communityBO.getDescription());
		// Joins six fields with labels; for example, language English, staff 3, archive 120 and
		// subscribers 45 give "English - Staff: 3 - Archive: 120 - Subscribers: 45 - Since: ..."
		// followed by the founder.
		String details = communityBO.getLanguage() + " - Staff: " + communityBO.getStaff() + " - Archive: " +communityBO.getArchive()
				+ " - Subscribers: " + communityBO.getSubscribers() + " - Since: " + communityBO.getSince() + " - Founder: " +communityBO.getFounder();
		communityDetails.setText(details);
		CheckBox cbEdit = (CheckBox) convertView.findViewById(R.id.cb_remove);
		if (edit == true) {
			cbEdit.setOnClickListener(this);
			cbEdit.setTag(position);
			cbEdit.setVisibility(View.VISIBLE);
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

	@Override
	public void onClick(View v) {
		// The position comes back from the tag set in getView, and the new checked state is stored
		// at that index.
		int position = Integer.parseInt(v.getTag().toString());
		selectedStats[position] = ((CheckBox) v).isChecked();
	}

	public boolean[] getSelectedStats() {
		return selectedStats;
	}
	public boolean isEdit() {
		return edit;
	}
	
	public void setEdit(boolean edit) {
		this.edit = edit;
		
	}

}
