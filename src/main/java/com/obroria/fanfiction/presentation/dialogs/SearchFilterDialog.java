/*
 * Shows a two-level filter picker in a translucent dialog with no title. Level 0 lists each filter
 * key with its current choice, selected keys first, and tapping an unselected row switches the
 * same ListView to level 1: the options for that key, plus a search box. Choices live in keysSet
 * and valuesSet, two parallel arrays indexed like the level-0 list, and each pick is written to
 * preferences under mParent at once. The back icon returns to level 0 and asks the host to reload
 * filters, and the host later passes the new data to reloadFilterContent. Reset, a row's cancel
 * icon or a tap on the background notify the host through onFilterChange and close the dialog.
 */
package com.obroria.fanfiction.presentation.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.interfaces.SearchFragmentInterface;

import java.util.ArrayList;

public class SearchFilterDialog extends DialogFragment implements AdapterView.OnItemClickListener,View.OnClickListener{


	private ListView mLvFilters = null;
	private FilterDTO filterDTO = null;
	private ProgressBar pbLoadingFilter = null;
	/**
	 * mListFilters holds the level-0 rows. mCurrentDisplayedFilters holds the full option list of
	 * the opened key and stays null until a key is opened, so typing in the search box changes
	 * nothing before that.
	 */
	private ArrayList<FilterBO> mListFilters = null,mCurrentDisplayedFilters = null;
	/**
	 * valuesSet[i] is the stored value for keysSet[i]. After sort, both arrays follow the order of
	 * mListFilters.
	 */
	private String[] valuesSet;
	private Button btnReset = null;
	private Context context = null;
	private RelativeLayout rltSearch = null;
	private EditText etSearch = null;
	private ImageView ivBack = null;
	private SearchFragmentInterface mFragmentInterface = null;
	private String[] keysSet = null;
	/**
	 * level is 0 while keys are shown and 1 while one key's options are shown. positionAtLevelZero
	 * is the index of the opened key in keysSet and valuesSet.
	 */
	private int level = 0,positionAtLevelZero = 0;
	/**
	 * Set when a level-1 pick changes the Type or Category value. The back icon then also resets
	 * the search filter preferences.
	 */
	private boolean isBasicFilterChange = false;
	private View rootView = null;
	/**
	 * The opened key's value at the moment level 1 was entered, compared against each later pick.
	 */
	private String oldValue = "";
	private ImageView ivResetText = null;
	public SearchFilterDialog(){
		
	}
	/**
	 * onCreateView needs filterDTO, mFragmentInterface and mParent, so this constructor is the one
	 * to use. It keeps them in the arguments and as the target, where onCreate reads them, also
	 * when the system re-creates the dialog through the no-argument constructor.
	 */
	@SuppressLint("ValidFragment")
	public SearchFilterDialog(FilterDTO filterDTO,SearchFragmentInterface fragmentInterface,String prent){
		this.filterDTO = filterDTO;
		mFragmentInterface = fragmentInterface;
		mParent = prent;
		Bundle arguments = new Bundle();
		arguments.putSerializable("filterDTO", filterDTO);
		arguments.putString("parent", prent);
		setArguments(arguments);
		setTargetFragment((Fragment) fragmentInterface, 0);
	}
	/*
	 * (non-Javadoc) 
	 * @see android.support.v4.app.DialogFragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	/**
	 * Loads the filters from preference data
	 */
	private void loadFilters(){
		// Cleared on every load, so a flag from earlier picks does not outlive a rebuild.
		isBasicFilterChange = false;
		keysSet = filterDTO.getKeyList();
		// One stored value per key, in the same order as keysSet.
		valuesSet = new PreferenceUtils().getFilterPreferences(context,mParent,keysSet);
		mListFilters = new ArrayList<FilterBO>();
		FilterBO filterBO = null;
		for(int i=0;i<keysSet.length;i++){
			String defaultValue = CodeUtils.getDefaultFilterValue(mParent+"-"+keysSet[i]);
			// The row shows the label of the stored value, or the default's label when the stored
			// value is not among the options.
			String value = getDescriptionFromValue(filterDTO.getFilter(keysSet[i]),valuesSet[i],defaultValue);
			// An option whose label is "all", in any letter case, shows as an empty value.
			if(value.equalsIgnoreCase("all")){
				value="";
			}
			// A row is selected only when its stored value is neither the default nor empty. A
			// stored "" or the default gives an unselected row with no cancel icon.
			if(!valuesSet[i].equals(defaultValue) && !valuesSet[i].equals("")){
			   
					filterBO = new FilterBO(keysSet[i], value, true);
			
			}
			else{
				filterBO = new FilterBO(keysSet[i],value,false);
			}
			mListFilters.add(filterBO);
		}

		/* sort the list such that selected filters are placed at top and others at bottom*/
		sort();
	}
	/**
	 * Stable partition: selected rows first, then the rest, each group keeping its order. Keys and
	 * values move along, so index i still matches across all three. For selected flags
	 * false,true,false,true the new order is old indexes 1,3,0,2.
	 */
	private void sort(){
		ArrayList<FilterBO> listTemp = new ArrayList<FilterBO>();
		String keys[] = new String[keysSet.length];
		String values[] = new String[valuesSet.length];
		int index=0;
		FilterBO filterBO;
		for(int i=0;i<mListFilters.size();i++){
			filterBO = mListFilters.get(i);
			if(filterBO.isSelected()){
				listTemp.add(filterBO);
				keys[index] = keysSet[i];
				values[index] = valuesSet[i];
				index++;
			}
		}
		for(int i=0;i<mListFilters.size();i++){
			filterBO = mListFilters.get(i);
			if(!filterBO.isSelected()){
				listTemp.add(filterBO);
				keys[index] = keysSet[i];
				values[index] = valuesSet[i];
				index++;
			}
		}
		mListFilters = listTemp;
		keysSet = keys;
		valuesSet = values;
	}
	/**
	 * Returns the description of the value
	 */

	public String getDescriptionFromValue(ArrayList<FilterBO> list,String value,String defaultValue){

		// Linear search for the option whose value equals value. If none matches and value is not
		// already the default, one recursive call searches for defaultValue. That call cannot
		// recurse again, because its value equals its default. If neither is found the result is
		// the empty string.
		String description = "";
		for(int i=0;i<list.size();i++){
			if(list.get(i).getValue().equals(value)){

				return list.get(i).getDescription();
			}
		}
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
		// The target fragment must implement SearchFragmentInterface, or this cast fails.
		mFragmentInterface = (SearchFragmentInterface) getTargetFragment();
		setStyle(STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar);

	}
	public void invalidate(){
		if(rootView!=null){
			rootView.invalidate();
		}
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// loadFilters must run before the adapter is built, because the adapter takes
		// mListFilters.
		rootView = inflater.inflate(R.layout.layout_filter_dialog, container,false);
		loadFilters();
		mLvFilters = (ListView)rootView.findViewById(R.id.lv_filters);
		mLvFilters.setAdapter(new FilterAdapter(context,mListFilters,false));
		mLvFilters.setOnItemClickListener(this);
		btnReset = (Button)rootView.findViewById(R.id.btn_justin_filter_reset);
		pbLoadingFilter=(ProgressBar)rootView.findViewById(R.id.pb_loading_filter);
		pbLoadingFilter.setVisibility(View.GONE);
		rltSearch = (RelativeLayout)rootView.findViewById(R.id.ll_filter_search);
		// The search bar stays hidden at level 0. onItemClick shows it when a key is opened.
		rltSearch.setVisibility(View.GONE);
		ivBack=(ImageView)rootView.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivResetText = (ImageView) rootView.findViewById(R.id.iv_reset_text);
		ivResetText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		etSearch = (EditText)rootView.findViewById(R.id.et_filter_search);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only when the text contains something other than
				// whitespace.
				if(s.toString().trim().isEmpty()){
					ivResetText.setVisibility(View.GONE);
				}else{
					ivResetText.setVisibility(View.VISIBLE);
				}
				// Each option is kept when its description contains the typed text, ignoring case.
				// Matches go to a fresh adapter in option mode, so mCurrentDisplayedFilters itself
				// is never narrowed and deleting characters brings options back.
				ArrayList<FilterBO> tempList = new ArrayList<FilterBO>();
				if(mCurrentDisplayedFilters!=null){
					for(FilterBO filterBO : mCurrentDisplayedFilters){
						if(filterBO.getDescription().toLowerCase().contains(s.toString().toLowerCase())){
							tempList.add(filterBO);
						}
					}
					mLvFilters.setAdapter(new FilterAdapter(context,tempList,true));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) { }

		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	
           	 		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
           	 		// Returning true consumes the editor action after the soft keyboard is hidden.
           	 		return true;
            }
    });
		
		

		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});
		// A tap on the root view that no child handles closes the dialog.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		return rootView;
	}
	/**
	 * Hides the filter dialog
	 */
	private void hideDialog(){
		// The host is notified before the dialog is dismissed.
		mFragmentInterface.onFilterChange();
		dismiss();
	}
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    return super.onCreateDialog(savedInstanceState);
	}
	private String mParent;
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
			View view = LayoutInflater.from(context).inflate(R.layout.layout_search_dialog_list_item,null);
			FilterBO filterBO = mListFilters.get(position);
			TextView tvKey = (TextView)view.findViewById(R.id.tv_item_key);
			ImageView ivCheckMark = (ImageView)view.findViewById(R.id.iv_checkmark);
			ImageView ivCancel = (ImageView)view.findViewById(R.id.iv_cancel);
			TextView tvValue = (TextView)view.findViewById(R.id.tv_item_value);
			if(!mCheckmark){
				// At level 0 the row tag holds the selected flag. onItemClick parses it and will
				// not open a row that already has a choice.
				view.setTag(filterBO.isSelected());
				tvValue.setText(removeCount(filterBO.getValue()));
				ivCheckMark.setVisibility(View.GONE);
				tvValue.setVisibility(View.VISIBLE);
				// The cancel icon carries its row position, which onClick parses back to index
				// keysSet and valuesSet. This holds because sort keeps those arrays in list order.
				ivCancel.setTag(position);
				if(filterBO.isSelected()){
					ivCancel.setVisibility(View.VISIBLE);
				}else{
					ivCancel.setVisibility(View.GONE);
				}
				ivCancel.setOnClickListener(SearchFilterDialog.this);
				if(filterBO.isSelected()){
					tvValue.setTypeface(null, Typeface.BOLD);
				}
			}
			else{
				ivCancel.setVisibility(View.GONE);
				// At level 1 the tag holds the option's value, which onItemClick stores as the new
				// choice.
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
			tvKey.setText(filterBO.getDescription());
			return view;
		}

	}
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only unselected level-0 rows open. A selected row is cleared through its cancel icon
		// instead.
		if(level == 0 && !Boolean.parseBoolean(view.getTag().toString()) ){
			level = 1;
			positionAtLevelZero = position;
			TextView tvKey = (TextView)view.findViewById(R.id.tv_item_key);
			// The key label's text serves as the lookup key for the option list.
			String key = tvKey.getText().toString();
			mCurrentDisplayedFilters = filterDTO.getFilter(key);
			mLvFilters.setAdapter(new FilterAdapter(context,mCurrentDisplayedFilters,true));
			rltSearch.setVisibility(View.VISIBLE);
			btnReset.setVisibility(View.GONE);
			oldValue = valuesSet[positionAtLevelZero];
		}
		else if(level == 1){
			valuesSet[positionAtLevelZero] = view.getTag().toString();
			// Recomputed on every pick, so choosing a new Type or Category and then its old value
			// again clears the flag.
			if((keysSet[positionAtLevelZero].equals("Type") || keysSet[positionAtLevelZero].equals("Category")) && !oldValue.equals(valuesSet[positionAtLevelZero])){
				isBasicFilterChange = true;
			}else{
				isBasicFilterChange = false;
			}
			// Every pick is saved immediately, with all keys written together.
			new PreferenceUtils().updateFilterPreferences(context, mParent,keysSet, valuesSet);

			((FilterAdapter)mLvFilters.getAdapter()).notifyDataSetChanged();
		}
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		PreferenceUtils preferenceUtils = new PreferenceUtils();
		switch(v.getId()){
		case R.id.iv_back:
			if(isBasicFilterChange){
				preferenceUtils.resetSearchFilterPreferences(context, mParent);
			}
			// reloadFilterContent(null) rebuilds level 0 from the current filterDTO and
			// preferences. The progress bar then shows until the host passes new data to
			// reloadFilterContent.
			reloadFilterContent(null);
			pbLoadingFilter.setVisibility(View.VISIBLE);
			try {
				mFragmentInterface.reloadFilters();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_cancel:
			int position=Integer.parseInt(v.getTag().toString());
			// Only this key returns to its default. For Type or Category the search filter
			// preferences are reset as well, and the dialog then closes.
			valuesSet[position] = CodeUtils.getDefaultFilterValue(mParent+"-"+keysSet[position]);
			preferenceUtils.updateFilterPreferences(context, mParent,keysSet, valuesSet);
			if((keysSet[position].equals("Type") || keysSet[position].equals("Category"))){
				preferenceUtils.resetSearchFilterPreferences(context, mParent);
			}
			hideDialog();
			break;
		}
	}
	/**
	 * Reloads the filter list
	 */
	public void reloadFilterContent(FilterDTO filterDTO){
		isBasicFilterChange = false;
		// A non-null filterDTO is new data from the host and ends the loading state. Null keeps
		// the current data.
		if(filterDTO!=null){
			this.filterDTO = filterDTO;
			pbLoadingFilter.setVisibility(View.GONE);
		}
		loadFilters();
		mLvFilters.setAdapter(new FilterAdapter(context,mListFilters,false));
		rltSearch.setVisibility(View.GONE);
		btnReset.setVisibility(View.VISIBLE);
		// Back to level 0, with the opened position reset to the first key.
		level=0;
		positionAtLevelZero = 0;
	}
	/**
	 * Resets the filters
	 */
	private void resetFilters(){
		new PreferenceUtils().resetFilterPreferences(context, mParent);
		// The host is told through updateFilter, and then hideDialog also calls onFilterChange.
		mFragmentInterface.updateFilter();
		hideDialog();
	}
	private String removeCount(String value){
		// Cuts from the first '(' only when it comes after the first character. For example
		// "Romance (12)" becomes "Romance " with its trailing space, while a value that starts
		// with '(' or has none is returned unchanged.
		int index=value.indexOf('(');
		if(index>0){
			return value.substring(0,index);
		}
		return value;
	}
	
}
