package com.obroria.fanfiction.presentation.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.presentation.fragments.StoryFragment;

public class JustinActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_justin_frgment);
		// Used as the titles key when this tab is tapped again while selected.
		this.name = "Just In";
		Bundle extras = new Bundle();
		extras.putString("parent", "Justin");
		Fragment fragment = StoryFragment.newInstance(extras);
		// First fragment of the tab. Re-tapping the tab pops the back stack down to a single
		// entry.
		// A re-created tab gets its screens back from the saved state, so the root is added once.
		if (savedInstanceState == null) {
			commitAndAddToBackStack(fragment, R.id.rlt_main,
					"Just In", false);
		}

	}
}
