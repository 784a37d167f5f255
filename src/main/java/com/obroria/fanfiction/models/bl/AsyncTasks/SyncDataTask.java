/*
 * Refreshes the signed-in user's data in the background: it logs in again with the stored cookies,
 * downloads the author profile, collects six lists (five of them by separate requests) and hands
 * them to UserBusiness for saving. The shared Constants.userBO is replaced by the login result,
 * updated with the image URL and written-story count, and saved to preferences before the lists
 * are fetched. Progress and failure go through SyncDataInterface, called from this background
 * thread. onSyncSuccess is never called here; the callback is passed on to saveUserFavoriteData.
 * The AsyncTask result is always null.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;

import java.util.ArrayList;

public class SyncDataTask extends AsyncTask<String, Void, ArrayList<StoryBO>> {

    private Context mContext = null;
    /**
     * Its methods are called from doInBackground, so they run on the worker thread, not the UI
     * thread.
     */
    private SyncDataInterface mCallback = null;

    /**
     * These lists are filled one by one during doInBackground and passed together to
     * saveUserFavoriteData; each stays null until its own step assigns it.
     */
    private ArrayList<StoryBO> listFavoriteStories = null;
    private ArrayList<StoryBO> listFollowedStories = null;
    private ArrayList<StoryBO> listWrittenStories = null;

    private ArrayList<AuthorBO> listFavoriteAuthors = null;
    private ArrayList<AuthorBO> listFollowedAuthors = null;
    private ArrayList<CommunityBO> listFollowedCommunities = null;
    private AuthorBO authorBO = null;

    public SyncDataTask(Context context, SyncDataInterface callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<StoryBO> doInBackground(String... params) {
        try {
            // Connectivity is checked again before each download. A loss calls onSyncFailure once
            // and ends the sync, so the stored lists are left as they were.
            if (CodeUtils.isNetworkConnected(mContext)) {

                // Progress is a plain number the callback interprets; this method reports values
                // from 6.2 up to 27.2 in seven calls.
                mCallback.onProgressChange(6.2, "Attempting to login");

                FFServerBusiness ffServerBusiness = new FFServerBusiness();
                // Constants.userBO must be non-null on entry, because its cookies feed the login;
                // the login result then replaces it.
                Constants.userBO = ffServerBusiness.manageLoginDetail(mContext, Constants.userBO.getUserCookies());


                // A failed login gives a null user or a user with empty cookies; either one ends
                // the sync with a single onSyncFailure and no downloads.
                if (Constants.userBO != null && !Constants.userBO.getUserCookies().isEmpty()) {
                    mCallback.onProgressChange(12.4, "Downloading user details");
                    // Starts as a bare author holding only the user's remote id, then is replaced
                    // by the downloaded details.
                    authorBO = new AuthorBO();
                    authorBO.setRemoteId(Constants.userBO.getRemoteId());
                    authorBO = ffServerBusiness.downloadAuthorDetails(mContext, authorBO);

                    Constants.userBO.setImageUrl(authorBO.getImageUrl());
                    // The written-story count is set only when the profile has a list; otherwise
                    // the previous count stays.
                    if (authorBO.getListStoriesWritten() != null)
                        Constants.userBO.setStoriesCount(authorBO.getListStoriesWritten().size());
                    // Saved before the list downloads, so the refreshed user is kept even if a
                    // later step fails.
                    new PreferenceUtils().saveUserDetails(mContext, Constants.userBO);

                    if (CodeUtils.isNetworkConnected(mContext)) {
                        // No request is made for this list, because it comes from the profile
                        // downloaded above; the connectivity check can still end the sync here.
                        listWrittenStories = authorBO.getListStoriesWritten();
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }


                    if (CodeUtils.isNetworkConnected(mContext)) {
                        listFavoriteStories = ffServerBusiness.downloadUserFavoriteStoriesList(mContext, Constants.userBO.getUserCookies());
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }

                    if (CodeUtils.isNetworkConnected(mContext)) {
                        listFollowedStories = ffServerBusiness.downloadUserFollowedStoriesList(mContext, Constants.userBO.getUserCookies());
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }

                    // Two progress updates in a row: the first repeats the earlier message with a
                    // higher value.
                    mCallback.onProgressChange(18.6, "Downloading user details");

                    mCallback.onProgressChange(20.4, "Downloading favorite authors");
                    if (CodeUtils.isNetworkConnected(mContext)) {
                        listFavoriteAuthors = ffServerBusiness.downloadUserFavoriteAuthorsList(mContext, Constants.userBO.getUserCookies());
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }

                    mCallback.onProgressChange(24.2, "Downloading followed authors");
                    if (CodeUtils.isNetworkConnected(mContext)) {
                        listFollowedAuthors = ffServerBusiness.downloadUserFollowedAuthorsList(mContext, Constants.userBO.getUserCookies());
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }

                    mCallback.onProgressChange(27.2, "Downloading followed communities");
                    if (CodeUtils.isNetworkConnected(mContext)) {
                        listFollowedCommunities = ffServerBusiness.downloadUserFollowedCommunitiesList(mContext, Constants.userBO.getUserCookies());
                    } else {
                        mCallback.onSyncFailure();
                        return null;
                    }

                    UserBusiness userBusiness = new UserBusiness();
                    // All six lists, any of which may be null if its download returned null, are
                    // handed over together with the callback.
                    userBusiness.saveUserFavoriteData(mContext, listFavoriteStories, listFollowedStories, listWrittenStories, listFavoriteAuthors, listFollowedAuthors, listFollowedCommunities, mCallback);

                } else {
                    mCallback.onSyncFailure();
                }


            } else {
                mCallback.onSyncFailure();
            }
        } catch (NoSuchMethodException e) {
            // A NoSuchMethodException from any server-business call ends the sync with
            // onSyncFailure, and the lists fetched so far are not saved.
            e.printStackTrace();
            mCallback.onSyncFailure();
        }
        // Every path returns null; results reach the app only through saveUserFavoriteData and the
        // callback.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<StoryBO> storiesList) {
        super.onPostExecute(storiesList);
    }

    /**
     * These callbacks report a sync run; onProgressChange and onSyncFailure are invoked from
     * doInBackground, off the UI thread.
     */
    public interface SyncDataInterface {
        public void onSyncSuccess();

        public void onSyncFailure();

        public void onProgressChange(double progress, String message);
    }
}
