/*
 * Drives a single follow button for the community that Constants.SELECTED_COMMUNITY held when this
 * object was built. show hides the button when logged out or with no community; otherwise it
 * labels it from the stored copy. A tap sends the opposite of the stored mark through FollowTask
 * to FFServerBusiness. On success, onPostExecute saves the mark and calls show to relabel. On
 * failure it shows a toast and changes nothing.
 */
package com.obroria.fanfiction.presentation.halper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.utils.AlertUtils;

/**
 * The follow button of the community last opened (Constants.SELECTED_COMMUNITY). It shows while
 * the user is logged in; its state is the stored community's, and a tap changes it on the site
 * first, then in storage.
 */
public class TagCommunity implements View.OnClickListener {

    private Context mContext = null;
    private Button btnFollow = null;
    private CommunityBO communityBO = null;

    public TagCommunity(Context context, View root) {
        mContext = context;
        // The community is read once here. Later changes to SELECTED_COMMUNITY do not reach this
        // instance.
        communityBO = Constants.SELECTED_COMMUNITY;
        // The button uses the follow_author id, so the root layout must contain a Button with that
        // id.
        btnFollow = (Button) root.findViewById(R.id.follow_author);
        btnFollow.setOnClickListener(this);
    }

    public void show() {
        if (!Constants.USER_LOGIN_STATUS || communityBO == null) {
            btnFollow.setVisibility(View.GONE);
            return;
        }
        // A community missing from storage is labelled "Follow".
        CommunityBO storedCommunity = DBHandler.getInstance().searchCommunity(communityBO);
        btnFollow.setText(storedCommunity != null && storedCommunity.isFollowed() ? "Unfollow" : "Follow");
        btnFollow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        CommunityBO storedCommunity = DBHandler.getInstance().searchCommunity(communityBO);
        // A followed stored community sends false (unfollow); an unfollowed or unstored one sends
        // true.
        new FollowTask().execute(storedCommunity == null || !storedCommunity.isFollowed());
    }

    /**
     * Sets or clears the follow mark of the community; the argument is the new mark.
     */
    private class FollowTask extends AsyncTask<Boolean, Void, Boolean> {

        private boolean mark;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The mark is kept so that onPostExecute saves the value that was sent.
            mark = params[0];
            try {
                return new FFServerBusiness().setCommunityForFollow(mContext, communityBO.getCommunityID(), mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                AlertUtils.showToast(mContext, "Could not update the community. Try again");
                return;
            }
            CommunityBO storedCommunity = DBHandler.getInstance().searchCommunity(communityBO);
            if (storedCommunity == null) {
                // With no stored row, the selected CommunityBO itself is marked and saved.
                storedCommunity = communityBO;
            }
            storedCommunity.setFollowed(mark);
            storedCommunity.save();
            show();
        }
    }
}
