/*
 * Shows the Library's "Options" screen. It inflates the author-bio layout, fills its text with
 * "Version " plus the version held in preferences, and titles the screen. It hands the back arrow
 * to the base class's click handling. The title and back-button methods use views found in
 * onCreateView, so they work only after it has run.
 */
package com.obroria.fanfiction.presentation.fragments.Library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.fragments.AbstractFragment;

/**
 * The "Options" screen of the Library: its title, the back arrow and the saved application version.
 */
public class SettingsFragment extends AbstractFragment {

    private ImageView ivBack = null;
    private TextView tvTitle = null;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain text screen with a title and a back arrow.
        View view = inflater.inflate(R.layout.layout_author_bio, container, false);
        // The bio text view of the reused layout carries the version line instead.
        TextView tvText = (TextView) view.findViewById(R.id.tv_author_bio);
        tvText.setText("Version " + new PreferenceUtils().getApplicationVersion(mContext));
        tvTitle = (TextView) view.findViewById(R.id.tv_activity_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
        // A tap reaches AbstractFragment.onClick, which calls the activity's onBackPressed.
        ivBack.setOnClickListener(this);
        // This is called after tvTitle is assigned; setTitle would fail on a null view before
        // that.
        setTitle("Options");
        return view;
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showBackButton() {
        ivBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        // GONE also frees the arrow's space in the layout, unlike INVISIBLE.
        ivBack.setVisibility(View.GONE);
    }
}
