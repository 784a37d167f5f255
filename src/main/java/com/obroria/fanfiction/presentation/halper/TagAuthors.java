/*
 * Drives the follow and favorite buttons of one author. The constructor finds both buttons in the
 * given root and makes this object their listener. setAuthorBO must come before show or a tap.
 * show hides both buttons when logged out or with no author; otherwise it labels them from the
 * stored copy. A tap flips the stored mark and sends it through TagTask off the main thread. On
 * success, onPostExecute writes the mark into storage, subscribes or unsubscribes the author
 * channel, and calls show to relabel. On failure it shows a toast and changes nothing.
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
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.utils.AlertUtils;

/**
 * The follow and favorite buttons of an author's profile. They show while the user is logged in;
 * their state is the stored author's, and a tap changes it on the site first, then in storage.
 */
public class TagAuthors implements View.OnClickListener {

    private Context mContext = null;
    private Button btnFollow = null;
    private Button btnFavorite = null;
    private AuthorBO authorBO = null;

    /**
     * The root must contain Buttons with the ids follow_author and favorite_author.
     */
    public TagAuthors(Context context, View root) {
        mContext = context;
        btnFollow = (Button) root.findViewById(R.id.follow_author);
        btnFavorite = (Button) root.findViewById(R.id.favorite_author);
        btnFollow.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
    }

    /**
     * This does not relabel the buttons; call show afterwards.
     */
    public void setAuthorBO(AuthorBO authorBO) {
        this.authorBO = authorBO;
    }

    public void show() {
        if (!Constants.USER_LOGIN_STATUS || authorBO == null) {
            btnFollow.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.GONE);
            return;
        }
        // Labels follow the stored copy, not the passed authorBO. An author missing from storage
        // counts as neither followed nor favorite.
        AuthorBO storedAuthor = DBHandler.getInstance().searchAuthor(authorBO);
        btnFollow.setText(storedAuthor != null && storedAuthor.isFollowed() ? "Unfollow" : "Follow");
        btnFavorite.setText(storedAuthor != null && storedAuthor.isFavorite() ? "Unfavorite" : "Favorite");
        btnFollow.setVisibility(View.VISIBLE);
        btnFavorite.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The new mark is the opposite of the stored one. For example, a stored author with
        // followed = true sends false (unfollow), and an unstored author sends true.
        AuthorBO storedAuthor = DBHandler.getInstance().searchAuthor(authorBO);
        if (v.getId() == R.id.follow_author) {
            // The true argument makes the task work on the follow mark rather than the favorite
            // mark.
            new TagTask(true).execute(storedAuthor == null || !storedAuthor.isFollowed());
        } else if (v.getId() == R.id.favorite_author) {
            new TagTask(false).execute(storedAuthor == null || !storedAuthor.isFavorite());
        }
    }

    /**
     * Sets or clears the follow (or favorite) mark of the author; the argument is the new mark.
     */
    private class TagTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * follow picks which of the two marks the task changes. mark keeps the value that was
         * sent, so onPostExecute stores exactly that value.
         */
        private boolean follow;
        private boolean mark;

        TagTask(boolean follow) {
            this.follow = follow;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // mark is written here on the worker thread and read later in onPostExecute on the
            // main thread.
            mark = params[0];
            try {
                FFServerBusiness ffServerBusiness = new FFServerBusiness();
                if (follow) {
                    return ffServerBusiness.setAuthorForFollow(mContext, authorBO.getRemoteId(), mark);
                }
                return ffServerBusiness.setAuthorForFavorite(mContext, authorBO.getRemoteId(), mark);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure, storage and the labels stay as they were.
            if (!result) {
                AlertUtils.showToast(mContext, "Could not update the author. Try again");
                return;
            }
            AuthorBO storedAuthor = DBHandler.getInstance().searchAuthor(authorBO);
            // With no stored row, the passed authorBO itself gets the mark and is saved.
            if (storedAuthor == null) {
                storedAuthor = authorBO;
            } else if (storedAuthor.getStoriesWrittenCount() == 0) {
                // As in the sync, a stored count of 0 takes the one the profile read.
                storedAuthor.setStoriesWrittenCount(authorBO.getStoriesWrittenCount());
            }
            if (follow) {
                storedAuthor.setFollowed(mark);
            } else {
                storedAuthor.setFavorite(mark);
            }
            storedAuthor.save();
            // As for stories, the channel stays while the author is still followed or favorite.
            if (mark) {
                UserBusiness.subscribeToChanel("author", authorBO.getRemoteId());
            } else if (!storedAuthor.isFollowed() && !storedAuthor.isFavorite()) {
                UserBusiness.unSubscribeToChanel("author", authorBO.getRemoteId());
            }
            // Relabels both buttons from the row just saved.
            show();
        }
    }
}
