/*
 * Downloads a list of stories in the background and reports it to a list listener. Every execute
 * argument goes straight to the server-business download, together with the preference key and key
 * set fixed at construction. A NoSuchMethodException or URISyntaxException is printed and reported
 * as a null list.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class StoriesDownloadTask extends AsyncTask<String, Void, ArrayList<StoryBO>> {

    private Context mContext = null;
    private DownloadListInterface mCallback = null;
    private String[] keysSet;
    private String preferenceKey = null;

    public StoriesDownloadTask(Context context, DownloadListInterface callback, String preferenceKey, String[] keySet) {
        mContext = context;
        mCallback = callback;
        this.keysSet = keySet;
        this.preferenceKey = preferenceKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<StoryBO> doInBackground(String... params) {
        try {
            return new FFServerBusiness().downloadStories(mContext, params, preferenceKey, keysSet);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<StoryBO> storiesList) {
        super.onPostExecute(storiesList);
        // AsyncTask runs this on the UI thread, so the listener may touch views; with a null
        // listener the result is dropped.
        if (mCallback != null)
            mCallback.onPostListLoad(storiesList);
    }


}
