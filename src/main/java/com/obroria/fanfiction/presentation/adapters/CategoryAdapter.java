/*
 * Feeds a list view with one row per category, showing its title after
 * CodeUtils.replaceHtmlCharacter and its story count. Rows are recycled through convertView and
 * filled from the category at the requested position, and there is no selection state.
 */
package com.obroria.fanfiction.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;

import java.util.ArrayList;

/**
 * This class is adapter for categories.
 * 
 */
public class CategoryAdapter extends ArrayAdapter<CategoryBO> {
	private ArrayList<CategoryBO> listCategories = null;
	private Context mContext = null;
	private DisplayImageOptions options = null;

	public CategoryAdapter(Context context, ArrayList<CategoryBO> listCategories) {
		super(context, R.layout.layout_categories_item);
		mContext = context;
		this.listCategories = listCategories;

	}

	public ArrayList<CategoryBO> getListCategories() {
		return listCategories;
	}

	/**
	 * Replaces the data without notifying the adapter, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setListCategories(ArrayList<CategoryBO> listCategories) {
		this.listCategories = listCategories;
	}

	@Override
	public int getCount() {
		return listCategories.size();
	}

	@Override
	public CategoryBO getItem(int position) {
		return listCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the category's hashCode rather than its position.
		return listCategories.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryBO categoryBO = listCategories.get(position);
		// A recycled row keeps its old views, and both texts are set again below so no earlier
		// category's values remain.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_categories_item, null);

		}
		TextView categoryTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
		TextView storyCount = (TextView) convertView.findViewById(R.id.tv_category_stories_count);
		categoryTitle.setText(CodeUtils.replaceHtmlCharacter(categoryBO.getCategoryTitle()));
		storyCount.setText(categoryBO.getStoriesCount());
		return convertView;
	}

}
