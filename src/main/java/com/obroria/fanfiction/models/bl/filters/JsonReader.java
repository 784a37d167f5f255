/*
 * Reads a JSON file from the app's assets through FFFileReader and maps it with Gson onto a
 * JustinFilterDTO; loadJustinFilters uses it for its language and category lists.
 */
package com.obroria.fanfiction.models.bl.filters;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obroria.fanfiction.models.dto.JustinFilterDTO;
import com.obroria.fanfiction.models.utils.FFFileReader;

public class JsonReader {
    public JustinFilterDTO readJson(Context activityContext, String filePath) {
        String json = new FFFileReader().readFileFromAssets(activityContext, filePath);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, JustinFilterDTO.class);
    }
}
