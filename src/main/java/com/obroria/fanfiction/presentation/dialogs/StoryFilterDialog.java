/*
 * Shows a two-level story filter picker in a translucent dialog with no title. Level 0 lists each
 * filter key with its current choice, and tapping any row replaces the list with that key's
 * options and a search box. Picks land in valuesSet, parallel to keysSet in the key order
 * filterDTO gives, and each is written to preferences under preferenceKey at once. Nothing sets
 * level back to 0, so after the first tap every later tap picks an option until the dialog closes.
 * Reset clears the stored filters and tells the host through updateFilter. Reset or a background
 * tap then dismisses the dialog and calls onFilterChange.
 */
package com.obroria.fanfiction.presentation.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class StoryFilterDialog extends DialogFragment implements AdapterView.OnItemClickListener{


	private ListView mLvFilters = null;
	private FilterDTO filterDTO = null;
	private ArrayList<FilterBO> mListFilters = null,mCurrentDisplayedFilters = null;
	private String[] valuesSet;
	private Button btnReset = null;
	private EditText etSearch = null;
	private FragmentInterface mFragmentInterface = null;
	private String[] keysSet = null;
	/**
	 * The level-0 list is never reordered, so positionAtLevelZero indexes keysSet and valuesSet
	 * directly.
	 */
	private int level = 0,positionAtLevelZero = 0;
	private RelativeLayout llSearch = null;
	private String mParent,preferenceKey; 
	public StoryFilterDialog(){

	}
	@SuppressLint("ValidFragment")
	public StoryFilterDialog(FilterDTO filterDTO,FragmentInterface fragmentInterface,String prent,String preferenceKey){
		this.filterDTO = filterDTO;
		mFragmentInterface = fragmentInterface;
		mParent = prent;
		this.preferenceKey = preferenceKey;
		// Kept in the arguments and as the target, so a dialog the system re-creates has them.
		Bundle arguments = new Bundle();
		arguments.putSerializable("filterDTO", filterDTO);
		arguments.putString("parent", prent);
		arguments.putString("preferenceKey", preferenceKey);
		setArguments(arguments);
		setTargetFragment((Fragment) fragmentInterface, 0);
	}
	/**
	 * Loads the filters from preference data
	 */
	private void loadFilters(){
		keysSet = filterDTO.getKeyList();
		// One stored value per key, read under preferenceKey and mParent in keysSet order.
		// getActivity() must be non-null here, so this runs only while the dialog is attached.
		valuesSet = new PreferenceUtils().getStoryFilterPreferences(getActivity(),preferenceKey,mParent,keysSet);
		mListFilters = new ArrayList<FilterBO>();
		FilterBO filterBO = null;
		for(int i=0;i<keysSet.length;i++){
			String defaultValue = CodeUtils.getDefaultFilterValue(mParent+"-"+keysSet[i]);
			String value = getDescriptionFromValue(filterDTO.getFilter(keysSet[i]),valuesSet[i],defaultValue);
			// Any non-empty stored value, even the default, marks the row selected and shows its
			// value in bold.
			if(!valuesSet[i].equals("")){
				filterBO = new FilterBO(keysSet[i], value, true);
			}
			else{
				filterBO = new FilterBO(keysSet[i],value,false);
			}
			mListFilters.add(filterBO);
		}

	}
	/**
	 * Returns the description of the value
	 */

	public String getDescriptionFromValue(ArrayList<FilterBO> list,String value,String defaultValue){

		// Linear search for value. If it is missing and differs from the default, one recursive
		// call looks up the default, which ends there because its value equals its default. The
		// result is "" when neither is found.
		String description = "";
		for(int i=0;i<list.size();i++){
			if(list.get(i).getValue().equals(value)){

				return list.get(i).getDescription();
			}
		}
		Log.i("Default value : ",defaultValue);
		if(!value.equals(defaultValue)){
			description=getDescriptionFromValue(list,defaultValue,defaultValue);
		}
		return description;
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		filterDTO = (FilterDTO) getArguments().getSerializable("filterDTO");
		mParent = getArguments().getString("parent");
		preferenceKey = getArguments().getString("preferenceKey");
		// The target fragment must implement FragmentInterface, or this cast fails.
		mFragmentInterface = (FragmentInterface) getTargetFragment();
		setStyle(STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar);

	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_filter_dialog, container,false);
		loadFilters();
		mLvFilters = (ListView)rootView.findViewById(R.id.lv_filters);
		mLvFilters.setAdapter(new FilterAdapter(getActivity(),mListFilters,false));
		mLvFilters.setOnItemClickListener(this);
		btnReset = (Button)rootView.findViewById(R.id.btn_justin_filter_reset);
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		etSearch = (EditText)rootView.findViewById(R.id.et_filter_search);
		llSearch = (RelativeLayout)rootView.findViewById(R.id.ll_filter_search);
		llSearch.setVisibility(View.GONE);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				ArrayList<FilterBO> tempList = new ArrayList<FilterBO>();
				// Options whose description contains the typed text, ignoring case, go to a fresh
				// adapter. mCurrentDisplayedFilters stays whole, so clearing the text restores
				// every option.
				if(mCurrentDisplayedFilters!=null){
					for(FilterBO filterBO : mCurrentDisplayedFilters){
						if(filterBO.getDescription().toLowerCase().contains(s.toString().toLowerCase())){
							tempList.add(filterBO);
						}
					}
					mLvFilters.setAdapter(new FilterAdapter(getActivity(),tempList,true));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {
			


			}

		});


		return rootView;
	}

	/**
	 * Hides the filter dialog
	 */

	private void hideDialog(){
		// Dismisses first, then notifies the host.
		dismiss();
		mFragmentInterface.onFilterChange();
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	/**
	 * Adapter to hold the filters
	 */
	private class FilterAdapter extends ArrayAdapter<FilterBO>{
		private ArrayList<FilterBO> mListFilters = null;
		private boolean mCheckmark = false;
		public FilterAdapter(Context context,ArrayList<FilterBO> listFilters,boolean ischeckmark){
			super(context, R.layout.layout_dialog_list_item);
			mListFilters = listFilters;
			mCheckmark = ischeckmark;
		}
		@Override
		public int getCount() {
			return mListFilters.size();
		}

		@Override
		public FilterBO getItem(int position) {
			return mListFilters.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_list_item,null);
			FilterBO filterBO = mListFilters.get(position);
			TextView tvKey = (TextView)view.findViewById(R.id.tv_item_key);
			ImageView ivCheckMark = (ImageView)view.findViewById(R.id.iv_checkmark);
			TextView tvValue = (TextView)view.findViewById(R.id.tv_item_value);
			if(!mCheckmark){
				// For the Browse-Story and Community-Story parents an unselected row leaves its
				// value text empty. Other parents always show the value.
				if(mParent.equals("Browse-Story") || mParent.equals("Community-Story")){
					if(filterBO.isSelected()){
						tvValue.setText(filterBO.getValue());
					}
				}else{
					tvValue.setText(filterBO.getValue());
				}
				ivCheckMark.setVisibility(View.GONE);
				tvValue.setVisibility(View.VISIBLE);

				if(filterBO.isSelected()){
					tvValue.setTypeface(null, Typeface.BOLD);
				}
			}
			else{
				// The tag holds the option's value, which onItemClick stores as the new choice.
				view.setTag(filterBO.getValue());
				tvValue.setVisibility(View.GONE);
				// The checkmark marks the option equal to the opened key's current value, so
				// notifyDataSetChanged after a pick moves it.
				if(filterBO.getValue().equals(valuesSet[positionAtLevelZero])){
					ivCheckMark.setVisibility(View.VISIBLE);
				}
				else{
					ivCheckMark.setVisibility(View.GONE);
				}	
			}
			String key = "";
			try {
				// The description is encoded with the platform default charset and decoded as
				// UTF-8. Where the default is UTF-8 the text comes back unchanged, and if an
				// exception is thrown the label is left empty.
				key = new String(filterBO.getDescription().getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			tvKey.setText(key);
			return view;
		}

	}
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The reset button is hidden on a tap at either level.
		btnReset.setVisibility(View.GONE);
		if(level == 0 ){
			level = 1;
			positionAtLevelZero = position;
			// keysSet[position] is the right key because this list stays in keysSet order.
			mCurrentDisplayedFilters = filterDTO.getFilter(keysSet[position]);
			mLvFilters.setAdapter(new FilterAdapter(getActivity(),mCurrentDisplayedFilters,true));
			llSearch.setVisibility(View.VISIBLE);
			btnReset.setVisibility(View.GONE);
		}
		else{
			// Each pick is saved at once for all keys under preferenceKey, then the list redraws
			// so the checkmark moves.
			valuesSet[positionAtLevelZero] = view.getTag().toString();
			new PreferenceUtils().updateFilterPreferences(getActivity(), preferenceKey,keysSet, valuesSet);
			((FilterAdapter)mLvFilters.getAdapter()).notifyDataSetChanged();
		}
	}
	/**
	 * Resets the filters
	 */
	private void resetFilters(){
		// Clears the stored values for these keys, tells the host through updateFilter, and then
		// closes through hideDialog.
		new PreferenceUtils().resetFilterPreferences(getActivity(), preferenceKey,mParent, keysSet);
		mFragmentInterface.updateFilter();
		hideDialog();
	}
}
