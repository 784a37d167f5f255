/*
 * Downloads the communities of a category in the background and passes the list to a list listener
 * when done. All execute arguments go unchanged to the server-business download, together with the
 * key set given at construction. A NoSuchMethodException or URISyntaxException is printed and
 * turns into a null result.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class CommunityDownloadTask extends AsyncTask<String, Void, ArrayList<CommunityBO>> {

    private Context mContext = null;
    private DownloadListInterface mCallback = null;
    private String[] keysSet ;
    public CommunityDownloadTask(Context context, DownloadListInterface callback, String[] keysSet) {
        mContext = context;
        mCallback = callback;
        this.keysSet = keysSet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<CommunityBO> doInBackground(String... params) {
        try {
            return new FFServerBusiness().downloadCommunityListForCategory(mContext, params, keysSet);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<CommunityBO> comunitiesList) {
        super.onPostExecute(comunitiesList);
        // A null listener drops the result; otherwise the listener also receives null when the
        // download failed, so it has to handle that case.
        if (mCallback != null)
            mCallback.onPostListLoad(comunitiesList);
    }
}
