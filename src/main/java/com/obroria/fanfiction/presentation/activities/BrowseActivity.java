package com.obroria.fanfiction.presentation.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.presentation.fragments.BrowseCategoriesFragment;

public class BrowseActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_justin_frgment);
        // Used as the titles key when this tab is tapped again while selected.
        this.name = "Browse";
        Bundle extras = new Bundle();
        extras.putString("parent", "Browse");
        extras.putString("category-type", "Categories");
        Fragment fragment = BrowseCategoriesFragment.newInstance(extras);
        // First fragment of the tab, titled like the tab.
        // A re-created tab gets its screens back from the saved state, so the root is added once.
        if (savedInstanceState == null) {
            commitAndAddToBackStack(fragment, R.id.rlt_main,
                    "Category", false);
        }
    }
}
