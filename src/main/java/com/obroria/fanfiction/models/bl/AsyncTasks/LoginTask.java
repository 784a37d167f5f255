/*
 * Runs a login lookup in the background: the first execute argument is a cookie string that the
 * server business turns into a user, and the LoginInterface callback reports each step.
 * onParseDetail fires from the background thread before the lookup. Afterwards onLoginSuccess gets
 * a non-null user, and a null user or a NoSuchMethodException becomes onLoginFailure with a fixed
 * message.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.UserBO;

public class LoginTask extends AsyncTask<String, Void, UserBO> {

    private Context mContext = null;
    private LoginInterface mCallback = null;
    private String id;
    private String cookies;
    private String username;

    public LoginTask(Context context, LoginInterface callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected UserBO doInBackground(String... params) {
        try {
            cookies = params[0];
            if (mCallback != null)
                mCallback.onParseDetail();

            return new FFServerBusiness().manageLoginDetail(mContext, params[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(UserBO user) {
        super.onPostExecute(user);

        // Unlike the onParseDetail call, these calls have no null check, so this task needs a
        // non-null callback.
        if (user != null) {
            mCallback.onLoginSuccess(user);
        } else {
            mCallback.onLoginFailure("Login failed. Try again");
        }
    }

    public interface LoginInterface {
        public void onParseDetail();
        public void onLoginSuccess(UserBO userBO);
        public void onLoginFailure(String message);
    }
}
