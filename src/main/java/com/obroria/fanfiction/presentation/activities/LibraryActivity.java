package com.obroria.fanfiction.presentation.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.presentation.fragments.Library.LibraryFragment;

public class LibraryActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_library_activity);
        // Used as the titles key when this tab is tapped again while selected.
        this.name = "Library";
        Bundle extras = new Bundle();
        extras.putString("parent", "Library");
        // These keys are passed to LibraryFragment.newInstance and must match the keys that
        // fragment reads.
        extras.putBoolean("isFilterHidden", true);
        extras.putBoolean("isSearchHidden", true);
        extras.putBoolean("isEditButtonVisible",true);
        extras.putBoolean("isHeaderVisible", true);
        Fragment fragment = LibraryFragment.newInstance(extras);
        // First fragment of the tab. Re-tapping the tab pops the back stack down to a single
        // entry.
        // A re-created tab gets its screens back from the saved state, so the root is added once.
        if (savedInstanceState == null) {
            commitAndAddToBackStack(fragment, R.id.rlt_main,
                    "Library", false);
        }
    }

}
