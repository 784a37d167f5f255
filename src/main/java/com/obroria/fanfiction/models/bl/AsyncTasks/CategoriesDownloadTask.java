/*
 * Fetches a category list off the UI thread and hands it to a list listener. The first execute
 * argument chooses the download: the literal "Community-Categories" takes the community-category
 * call with only that argument, and anything else takes the browse call with the first three
 * arguments. The key set stored at construction goes to either call. The listener receives the
 * list, or null when the download threw.
 */
package com.obroria.fanfiction.models.bl.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obroria.fanfiction.models.bl.serverbusiness.FFServerBusiness;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.presentation.interfaces.DownloadListInterface;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class CategoriesDownloadTask extends AsyncTask<String, Void, ArrayList<CategoryBO>> {

    private Context mContext = null;
    private DownloadListInterface mCallback = null;
    private String[] keysSet;
    public CategoriesDownloadTask(Context context, DownloadListInterface callback, String[] keysSet) {
        mContext = context;
        mCallback = callback;
        this.keysSet = keysSet;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<CategoryBO> doInBackground(String... params) {
        try {
            // Any other first argument needs at least three arguments, or reading params[1] or
            // params[2] throws ArrayIndexOutOfBoundsException.
            if (params[0].equals("Community-Categories"))
                return new FFServerBusiness().downloadCommunityCategoriesList(mContext, params[0], keysSet);
            else
                return new FFServerBusiness().downloadBrowseCategoriesList(mContext, params[0], params[1], params[2], keysSet);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<CategoryBO> categoriesList) {
        super.onPostExecute(categoriesList);
        if (mCallback != null)
            mCallback.onPostListLoad(categoriesList);
    }

}
