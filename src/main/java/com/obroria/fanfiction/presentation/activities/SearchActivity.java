package com.obroria.fanfiction.presentation.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.presentation.fragments.SearchFragment;

public class SearchActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		Bundle extra=new Bundle();
		// Used as the titles key when this tab is tapped again while selected.
		this.name="Search";
		extra.putString("parent","Search");
		Fragment fragment= SearchFragment.newInstance(extra);
		// A re-created tab gets its screens back from the saved state, so the root is added once.
		if (savedInstanceState == null) {
			commitAndAddToBackStack(fragment, R.id.rlt_main,
					"Search", false);
		}
	}

}
