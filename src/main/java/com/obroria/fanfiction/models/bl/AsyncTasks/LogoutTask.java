/*
 * Logs the current user out on the site off the UI thread, using the cookies held by
 * Constants.userBO, and reports a fixed message to LogoutInterface on the UI thread.
 * doInBackground yields the server call's result, and onPostExecute picks success or failure from
 * it. The callback must not be null, since it is called without a check.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;

/**
 * Logs the current user out on the site off the UI thread and reports the result through
 * LogoutInterface on the UI thread.
 */
public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext = null;
    private LogoutInterface mCallback = null;

    public LogoutTask(Context context, LogoutInterface callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The cookies are read when the task runs, not when it is built.
            return new FFServerBusiness().logoutCurrentUser(mContext, Constants.userBO.getUserCookies());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // A NoSuchMethodException counts as a failed logout.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean loggedOut) {
        super.onPostExecute(loggedOut);

        if (loggedOut) {
            mCallback.onLogoutSuccess("You have been logged out");
        } else {
            mCallback.onLogoutFailure("Logout failed. Try again");
        }
    }

    public interface LogoutInterface {
        public void onLogoutSuccess(String message);
        public void onLogoutFailure(String errorMessage);
    }
}
