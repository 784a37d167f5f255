/*
 * Runs a two-level filter dialog over the keys of a FilterDTO. Level 0 lists each key with the
 * description of its stored value. Tapping a key switches to level 1, which shows that key's
 * options with a check mark on the stored one and a search box that narrows them. Each pick at
 * level 1 is written straight to preferences under preferenceKey. Tapping the dialog's root view
 * dismisses it and calls onFilterChange, while reset clears the stored values, calls updateFilter,
 * then dismisses. Construction data travels in the arguments bundle and the target fragment, so
 * onCreate can restore it when the system re-creates the dialog.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.bo.FilterBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.interfaces.FragmentInterface;

import java.util.ArrayList;

public class FilterDialog extends DialogFragment implements OnItemClickListener {
    private ListView mLvFilters = null;
    private FilterDTO filterDTO = null;
    private ArrayList<FilterBO> mListFilters = null;
    private Button btnReset = null;
    private EditText etSearch = null;
    private ImageView ivBack = null;
    private FragmentInterface mFragmentInterface = null;
    private String mParent;
    /**
     * Parallel arrays: valuesSet[i] is the stored value for filter key keysSet[i].
     */
    private String[] keysSet = null, valuesSet;
    /**
     * 0 shows the key list and 1 shows one key's options; it goes from 0 to 1 on the first item
     * click, and nothing here sets it back.
     */
    private int level = 0;
    private RelativeLayout rltSearch = null;
    /**
     * Index into keysSet and valuesSet of the key whose options are on screen.
     */
    private int positionAtLevelZero = 0;
    /**
     * Options of the key being edited; the search box filters this list, and it stays null at
     * level 0, so typing there changes nothing.
     */
    private ArrayList<FilterBO> mCurrentDisplayedFilters = null;
    private ImageView ivResetText = null;
    private String preferenceKey;

    private Context context = null;


    /**
     * The framework needs a public no-arg constructor to re-create the fragment; onCreate then
     * reads what the other constructor kept in the arguments and the target fragment.
     */
    public FilterDialog() {

    }

    @SuppressLint("ValidFragment")
    public FilterDialog(FilterDTO filterDTO, FragmentInterface fragmentInterface, String prent, String preferenceKey) {
        // A null FilterDTO is replaced by an empty one, and fragmentInterface must also be a
        // Fragment or the target cast throws.
        this.filterDTO = filterDTO;
        this.mFragmentInterface = fragmentInterface;
        this.mParent = prent;
        this.preferenceKey = preferenceKey;
        if (filterDTO == null) {
            this.filterDTO = new FilterDTO();
        }
        // Kept in the arguments and as the target, so a dialog the system re-creates has them.
        Bundle arguments = new Bundle();
        arguments.putSerializable("filterDTO", this.filterDTO);
        arguments.putString("parent", prent);
        arguments.putString("preferenceKey", preferenceKey);
        setArguments(arguments);
        setTargetFragment((Fragment) fragmentInterface, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so the editor action handler can reach the input method service.
        context = activity;

    }


    private void loadFilters() {
        keysSet = filterDTO.getKeyList();
        // Preferences give one stored value per key, read under preferenceKey and mParent; the
        // loop below indexes valuesSet with the same i as keysSet.
        valuesSet = new PreferenceUtils().getFilterPreferences(getActivity(), preferenceKey, mParent, keysSet);

        mListFilters = new ArrayList<FilterBO>();
        /*
         * Iterate through key set and add filters in the list
		 */
        for (int i = 0; i < keysSet.length; i++) {
            // Default values are looked up by parent and key joined with a dash, e.g. parent "P"
            // and key "K" give "P-K".
            String defaultValue = CodeUtils.getDefaultFilterValue(mParent + "-" + keysSet[i]);

            String value = getDescriptionFromValue(filterDTO.getFilter(keysSet[i]), valuesSet[i], defaultValue);

            // A filter counts as selected only when its stored value is non-empty and differs from
            // the default.
            if (valuesSet[i].equals(defaultValue) || valuesSet[i].equals("")) {
                mListFilters.add(new FilterBO(keysSet[i], value, false));
            } else {
                mListFilters.add(new FilterBO(keysSet[i], value, true));
            }
        }
    }

    /**
     * Searches the options for a matching value and returns its description. If nothing matches
     * and the value differs from the default, it retries once with the default. If the default is
     * missing too, it returns "". Example: value "x" missing and default "d" present gives the
     * description of "d". The second call passes default as value, so the recursion stops there.
     */
    public String getDescriptionFromValue(ArrayList<FilterBO> list, String value, String defaultValue) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getValue().equals(value)) {
                return list.get(i).getDescription();
            }
        }
        Log.i("Default value : ", defaultValue);
        return (!value.equals(defaultValue)) ? getDescriptionFromValue(list, defaultValue, defaultValue) : "";
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Restores the fields that the four-argument constructor put in the arguments and the
        // target fragment.
        filterDTO = (FilterDTO) getArguments().getSerializable("filterDTO");
        mParent = getArguments().getString("parent");
        preferenceKey = getArguments().getString("preferenceKey");
        mFragmentInterface = (FragmentInterface) getTargetFragment();
        // No title bar and a translucent full-window theme, so the layout draws its own backdrop.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_filter_dialog, container, false);

        // Reloads keys and stored values each time the view is built, so the level 0 list reflects
        // current preferences.
        loadFilters();

        mLvFilters = (ListView) rootView.findViewById(R.id.lv_filters);
        mLvFilters.setAdapter(new FilterAdapter(getActivity(), mListFilters, false));
        mLvFilters.setOnItemClickListener(this);

        btnReset = (Button) rootView.findViewById(R.id.btn_justin_filter_reset);
        btnReset.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                resetFilters();
            }
        });

        // Tapping the backdrop, outside the list rows, closes the dialog and tells the host
        // fragment to apply filters.
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        // The back arrow is hidden here and nothing in this dialog shows it again.
        ivBack.setVisibility(View.GONE);

        etSearch = (EditText) rootView.findViewById(R.id.et_filter_search);
        rltSearch = (RelativeLayout) rootView.findViewById(R.id.ll_filter_search);
        // Search is hidden at level 0 and made visible when a key is opened.
        rltSearch.setVisibility(View.GONE);

        ivResetText = (ImageView) rootView.findViewById(R.id.iv_reset_text);

        ivResetText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only when the text has non-blank content.
                if (s.toString().trim().isEmpty()) {
                    ivResetText.setVisibility(View.GONE);
                } else {
                    ivResetText.setVisibility(View.VISIBLE);
                }
                ArrayList<FilterBO> tempList = new ArrayList<FilterBO>();
                if (mCurrentDisplayedFilters != null) {
                    for (FilterBO filterBO : mCurrentDisplayedFilters) {
                        // Case-insensitive substring match on the description; empty text matches
                        // every option.
                        if (filterBO.getDescription().toLowerCase().contains(s.toString().toLowerCase())) {
                            tempList.add(filterBO);
                        }
                    }

                    // A new checkmark-mode adapter is set on each keystroke, showing only the
                    // matches.
                    mLvFilters.setAdapter(new FilterAdapter(getActivity(), tempList, true));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as Done, hides the keyboard; returning true consumes the
                // action.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                return true;
            }
        });

        return rootView;
    }

    /**
     * Call back method to dismiss the dialog
     */
    private void hideDialog() {
        dismiss();
        // Dismisses first, then notifies the host, so the host reacts with the dialog already
        // closing.
        mFragmentInterface.onFilterChange();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The reset button is hidden on any row click, at either level.
        btnReset.setVisibility(View.GONE);

        if (level == 0) {
            level = 1;
            positionAtLevelZero = position;
            // Opens the tapped key's option list; its rows get value tags and check marks from
            // FilterAdapter.
            mCurrentDisplayedFilters = filterDTO.getFilter(keysSet[position]);
            mLvFilters.setAdapter(new FilterAdapter(getActivity(), mCurrentDisplayedFilters, true));
            rltSearch.setVisibility(View.VISIBLE);
            btnReset.setVisibility(View.GONE);
        } else {
            // At level 1, the row tag holds the option value set in FilterAdapter.getView. It
            // replaces the edited key's slot, the whole arrays are saved, and the redraw that
            // follows moves the check mark.
            valuesSet[positionAtLevelZero] = view.getTag().toString();

            new PreferenceUtils().updateFilterPreferences(getActivity(), preferenceKey, keysSet, valuesSet);

            ((FilterAdapter) mLvFilters.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * Renders rows in two modes: key rows with their current value description, or option rows
     * with a check mark and their value as the view tag.
     */
    private class FilterAdapter extends ArrayAdapter<FilterBO> {

        private ArrayList<FilterBO> mListFilters = null;
        private boolean mCheckmark = false;

        public FilterAdapter(Context context, ArrayList<FilterBO> listFilters, boolean isCheckmark) {
            super(context, R.layout.layout_dialog_list_item);
            this.mListFilters = listFilters;
            this.mCheckmark = isCheckmark;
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
            // Each row is inflated anew; convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_list_item, null);
            FilterBO filterBO = mListFilters.get(position);

            TextView tvKey = (TextView) view.findViewById(R.id.tv_item_key);
            ImageView ivCheckMark = (ImageView) view.findViewById(R.id.iv_checkmark);
            TextView tvValue = (TextView) view.findViewById(R.id.tv_item_value);

            if (!mCheckmark) {

                // For the parents "Browse-Story" and "Community-Story", only selected
                // (non-default) filters show their value text.
                if (mParent.equals("Browse-Story") || mParent.equals("Community-Story")) {
                    if (filterBO.isSelected()) {
                        tvValue.setText(filterBO.getValue());
                    }
                } else {
                    tvValue.setText(filterBO.getValue());

                }
                ivCheckMark.setVisibility(View.GONE);
                tvValue.setVisibility(View.VISIBLE);

                // Selected filters show their value in bold.
                if (filterBO.isSelected()) {
                    tvValue.setTypeface(null, Typeface.BOLD);
                }
                // A value equal to this one fixed string is drawn with the iv_item_value image
                // instead of text.
                if (filterBO.getValue().toString().equals("ਪੰਜਾਬੀ")) {
                    ImageView ivValue = (ImageView) view.findViewById(R.id.iv_item_value);
                    tvValue.setVisibility(View.GONE);
                    ivValue.setVisibility(View.VISIBLE);
                }
            } else {
                // onItemClick reads this tag to learn which option value was picked.
                view.setTag(filterBO.getValue());
                tvValue.setVisibility(View.GONE);

                // Marks the option whose value equals the stored value of the key being edited.
                if (filterBO.getValue().equals(valuesSet[positionAtLevelZero])) {
                    ivCheckMark.setVisibility(View.VISIBLE);
                } else {
                    ivCheckMark.setVisibility(View.GONE);
                }
            }
            // The same fixed string as a description swaps the key text for the iv_item_key image.
            if (filterBO.getDescription().toString().equals("ਪੰਜਾਬੀ")) {
                ImageView ivKey = (ImageView) view.findViewById(R.id.iv_item_key);
                tvKey.setVisibility(View.GONE);
                ivKey.setVisibility(View.VISIBLE);
            }

            tvKey.setText(filterBO.getDescription().toString());
            // Any text that starts or ends with "All" after trimming is shortened to "All", e.g.
            // "All Genres" becomes "All".
            if (tvKey.getText().toString().trim().endsWith("All") || tvKey.getText().toString().trim().startsWith("All")) {
                tvKey.setText("All");
            }
            if (tvValue.getText().toString().trim().endsWith("All") || tvValue.getText().toString().trim().startsWith("All")) {
                tvValue.setText("All");
            }
            return view;
        }

    }

    private void resetFilters() {
        // Clears the stored values for every key. hideDialog then calls onFilterChange as well, so
        // the host gets updateFilter first and onFilterChange second.
        new PreferenceUtils().resetFilterPreferences(getActivity(), preferenceKey, mParent, keysSet);

        mFragmentInterface.updateFilter();
        hideDialog();

    }
}
