/*
 * Static helpers for an Android fanfiction reader that put category, story and community lists
 * into display order, parse and format dates, read device and network state, and supply default
 * filter values. Title sorts share one scheme: items go into 27 buckets keyed by the first
 * lowercase letter, with a last bucket for anything outside a to z. Each bucket is then ordered by
 * its element type's compareTo through a private in-place exchange sort. Date sorts use the same
 * nested-loop exchange on long or string dates. Story detail text is scanned for its "Published"
 * or "Updated" part and turned into epoch milliseconds, with 0 standing for no date.
 */
package com.obroria.fanfiction.models.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CodeUtils {

    /**
     * Copies the list element by element into a new array of the same size; an empty list gives an
     * empty array.
     */
    public static String[] convertListToStringArray(ArrayList<String> list){
        String[] strArr = new String[list.size()];

        for(int i=0; i<list.size(); i++){
            strArr[i] = list.get(i);
        }

        return strArr;
    }

    public static String replaceHtmlCharacter(String src) {
        // The regex matches a backslash followed by an apostrophe, so the text it\'s becomes it's;
        // other backslashes are left as they are.
        String replacedString = src.replaceAll("\\\\'", "'");

        // A single trailing backslash is dropped, with any whitespace after it, so "abc\" and
        // "abc\ " become "abc".
        if(replacedString.trim().endsWith("\\")) {
            // lastIndexOf finds the last backslash and everything from it onward is cut, so a src
            // that is only a backslash becomes an empty string.
            replacedString = replacedString.substring(0, replacedString.lastIndexOf('\\'));
        }

        return replacedString;
    }

    /**
     * Maps a filter key to the value that filter starts with. Keys are matched exactly and
     * case-sensitively, so "Browse-Story-sort" and "Search-Story-Sort" are separate keys. A key
     * not listed falls to the default branch and keeps the empty string. A null filter throws from
     * the switch.
     */
    public static String getDefaultFilterValue(String filter) {

        String value = "";

        switch (filter) {
            case "Browse-Categories-Sort":
            case "Community-Categories-Sort":
            case "Browse-Crossovers-Sort":
            case "Search-Story-Words":
            case "Search-Story-Language":
            case "Search-Story-Subcategory":
            case "Search-Story-Genre":
            case "Search-Story-Rating":
            case "Search-Story-Status":
            case "Search-Story-Character":
            case "Search-Story-Character2":
            case "Search-Story-Character3":
            case "Search-Story-Character4":
            case "Search-Story-Genre2":
            case "Favorite Stories-Story-Sort":
            case "Followed Stories-Story-Sort":
            case "Search-Story-Sort":
            case "My Stories-Story-Sort":
            case "Justin-Story-Language":
            case "Justin-Story-Type":
            case "Followed-Community-List-Sort":
            case "Justin-Story-Category":
                value = "0";
                break;
            case "Browse-Story-sort":
            case "Browse-Story-time-range":
            case "Browse-Story-rating":
            case "Browse-Story-language":
            case "Browse-Story-genre":
            case "Browse-Story-genre(B)":
            case "Browse-Story-length":
            case "Browse-Story-status":
            case "Browse-Story-world(A)":
            case "Browse-Story-world(B)":
            case "Browse-Story-characterA":
            case "Browse-Story-characterB":
            case "Browse-Story-characterC":
            case "Browse-Story-characterD":
            case "Community-Story-rating":
            case "Community-Story-sort":
            case "Community-Story-time-range":
            case "Community-Story-language":
            case "Community-Story-genre":
            case "Community-Story-length":
            case "Community-Story-status":
            case "Community-List-Language":
            case "Community-List-Sort":
                // These keys start empty, the same result an unknown key gets.
                value = "";
                break;
            case "Community-Categories-Category":
            case "Browse-Categories-Category":
                value = "book";
                break;
            case "Search-Story-Category":
                value = "202";
                break;

            case "Search-Story-Type":
                value = "story";
                break;
            case "Search-Story-Match":
                value = "any";
                break;
            case "Browse-Categories-Type":
                value = "story";
                break;
            default:

        }
        // Every lookup is logged with its key and result, unknown keys included.
        Log.i("getDefaultFilterValue", filter + "  -  " + value);
        return value;
    }


    /**
     * Returns a new list and leaves allCategoryBOs in its original order. "ascending" puts the
     * non-letter bucket first, then a to z. "descending" reverses the letter buckets so z comes
     * first, and puts the non-letter bucket last. Any other order string keeps a to z bucket order
     * with non-letters last, and sorts each bucket by the descending rule of sortCategoriesBucket.
     */
    public static ArrayList<CategoryBO> sortCategories(String order, ArrayList<CategoryBO> allCategoryBOs) {
        // Slots 0 to 25 hold the letters, and slot 26 holds titles whose first lowercase character
        // is outside a to z, such as digits, punctuation or accented letters. An Object[] is used
        // because generic arrays can't be created, so every read needs a cast.
        Object[] alphabetArr = new Object[27];

        for(int i=0; i<alphabetArr.length; i++) {
            alphabetArr[i] = new ArrayList<CategoryBO>();
        }

        for(int i=0; i<allCategoryBOs.size(); i++) {
            // An empty title throws StringIndexOutOfBoundsException here. Example: "Harbor" gives
            // 'h' minus 'a' = 7. In descending order it moves to 25 minus 7 = 18, after the
            // buckets for later letters.
            int index = allCategoryBOs.get(i).getCategoryTitle().toLowerCase().charAt(0) - 'a';
            if(index >= 26 || index < 0) {
                index = 26;
            } else {
                if(order.equals("descending")) {
                    index = 25 - index;
                }
            }
            ((ArrayList<CategoryBO>) alphabetArr[index]).add(allCategoryBOs.get(i));
        }

        ArrayList<CategoryBO> allSortedOrderedBOs = new ArrayList<CategoryBO>();

        if(order.equals("ascending")) {
            // The non-letter bucket is sorted and added first, and the loop then stops before slot
            // 26 so that bucket is not added twice.
            alphabetArr[26] = sortCategoriesBucket((ArrayList<CategoryBO>) alphabetArr[26], order);
            allSortedOrderedBOs.addAll((ArrayList<CategoryBO>) alphabetArr[26]);

            for(int i=0; i<alphabetArr.length-1; i++) {
                alphabetArr[i]	 = sortCategoriesBucket((ArrayList<CategoryBO>) alphabetArr[i], order);
                allSortedOrderedBOs.addAll((ArrayList<CategoryBO>) alphabetArr[i]);
            }

        } else {

            // In descending order the letter slots already run z to a, and slot 26 is visited
            // last.
            for(int i=0; i<alphabetArr.length; i++) {
                alphabetArr[i]	 = sortCategoriesBucket((ArrayList<CategoryBO>) alphabetArr[i], order);
                allSortedOrderedBOs.addAll((ArrayList<CategoryBO>) alphabetArr[i]);
            }

        }

        return allSortedOrderedBOs;
    }


    /**
     * Orders the given list in place and returns that same list. For every pair of positions i and
     * j, it compares the item now at i with the one at j and exchanges them on the chosen
     * condition. i1 keeps whichever item ends up at i, so the rest of that row compares against
     * it. This costs n squared compareTo calls. Any order other than "ascending" takes the
     * descending rule, and empty or one-item lists come back unchanged.
     */
    private static ArrayList<CategoryBO> sortCategoriesBucket(ArrayList<CategoryBO> alphabetList, String order) {
        for(int i=0; i<alphabetList.size(); i++) {
            CategoryBO i1 =  alphabetList.get(i);

            for(int j=0; j<alphabetList.size(); j++) {
                CategoryBO j1 = alphabetList.get(j);

                // Swapping when item i sorts before item j leaves the bucket in ascending order;
                // swapping when it sorts after leaves it in descending order.
                int comparisonVal = i1.compareTo(j1);

                if(order.equals("ascending")) {
                    if(comparisonVal < 0) {
                        CategoryBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                } else {
                    if(comparisonVal > 0) {
                        CategoryBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                }
            }
        }
        return alphabetList;
    }


    /**
     * Same exchange sort as sortCategoriesBucket, applied to StoryBO through its compareTo, with
     * the same reading of the order string.
     */
    private static ArrayList<StoryBO> sortStoriesBucket(ArrayList<StoryBO> alphabetList, String order) {
        for(int i=0; i<alphabetList.size(); i++) {
            StoryBO i1 =  alphabetList.get(i);

            for(int j=0; j<alphabetList.size(); j++) {
                StoryBO j1 = alphabetList.get(j);

                int comparisonVal = i1.compareTo(j1);

                if(order.equals("ascending")) {
                    if(comparisonVal < 0) {
                        StoryBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                } else {
                    if(comparisonVal > 0) {
                        StoryBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                }
            }
        }
        return alphabetList;
    }

    /**
     * Same exchange sort again for CommunityBO, using its compareTo and the same reading of the
     * order string.
     */
    private static ArrayList<CommunityBO> sortCommunitiesBucket(ArrayList<CommunityBO> alphabetList, String order) {
        for(int i=0; i<alphabetList.size(); i++) {
            CommunityBO i1 =  alphabetList.get(i);

            for(int j=0; j<alphabetList.size(); j++) {
                CommunityBO j1 = alphabetList.get(j);

                int comparisonVal = i1.compareTo(j1);

                if(order.equals("ascending")) {
                    if(comparisonVal < 0) {
                        CommunityBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                } else {
                    if(comparisonVal > 0) {
                        CommunityBO temp =  i1;
                        i1 = j1;
                        j1= temp;
                        alphabetList.set(i, i1);
                        alphabetList.set(j, j1);
                    }
                }
            }
        }
        return alphabetList;
    }

    // Sort categories based on popularity
    public static ArrayList<CategoryBO> sortCategoriesByPopularity(ArrayList<CategoryBO> categories) {

        // Reorders categories in place so the largest story counts come first. It uses the same
        // pair exchange as the bucket sorts, but swaps when the count at i is larger. Both counts
        // are parsed anew for every pair. The list is then passed on so that runs of equal counts
        // are ordered ascending by compareTo, and the result is a new list.
        for(int i=0; i<categories.size(); i++) {
            CategoryBO i1 =  categories.get(i);

            for(int j=0; j<categories.size(); j++) {
                CategoryBO j1 = categories.get(j);

                // Counts are read as getCategoryCount reads them, so "1.2K" and "1,234" are accepted.
                double countI = getCategoryCount(i1);
                double countJ = getCategoryCount(j1);

                if(countI > countJ) {
                    CategoryBO temp =  i1;
                    i1 = j1;
                    j1= temp;
                    categories.set(i, i1);
                    categories.set(j, j1);
                }
            }
        }

        return sortCategoriesOfSamePopularityInAscending(categories);
    }

    /**
     * Expects a list already ordered by count, because it only groups neighbours. Each run of
     * equal counts becomes one bucket, which is sorted ascending, and buckets are added in their
     * existing order. Example: counts "2K", "2,000" and "300" parse to 2000, 2000 and 300. The
     * first two form one bucket, ordered by compareTo, ahead of the 300 entry. An empty list gives
     * an empty list.
     */
    public static ArrayList<CategoryBO> sortCategoriesOfSamePopularityInAscending(ArrayList<CategoryBO> categories){
        ArrayList<CategoryBO> finalList = new ArrayList<>();
        if(categories.size()>0) {
            ArrayList<CategoryBO> tempList = new ArrayList<>();
            double prevValue = getCategoryCount(categories.get(0));
            double currValue;
            for(int i=0; i<categories.size(); i++) {
                currValue = getCategoryCount(categories.get(i));
                if(currValue != prevValue) {
                    // A change in count closes the bucket collected so far, and a new bucket
                    // starts with the current item. Exact double equality is used, so only
                    // identical parsed counts share a bucket.
                    finalList.addAll(sortCategoriesBucket(tempList, "ascending"));
                    tempList = new ArrayList<>();
                    prevValue = currValue;
                }
                tempList.add(categories.get(i));

            }
            // The last run never meets a change in value, so it is flushed after the loop.
            finalList.addAll(sortCategoriesBucket(tempList, "ascending"));
        }
        return finalList;
    }

    /**
     * Parses a story count string. A trailing capital K means thousands, so "2K" gives 2000 and
     * "1.5K" gives 1500. Otherwise commas are removed, so "2,000" gives 2000. A lowercase k is not
     * read as thousands. An empty string throws StringIndexOutOfBoundsException, and text that is
     * still not a number throws NumberFormatException.
     */
    private static double getCategoryCount(CategoryBO categoryBO){
        double val;
        if(categoryBO.getStoriesCount().charAt(categoryBO.getStoriesCount().length() - 1) == 'K'){
            String tempVal = categoryBO.getStoriesCount().substring(0, categoryBO.getStoriesCount().length() - 1);

            val = 1000 * Double.parseDouble(tempVal);
        }else{
            val = Double.parseDouble(categoryBO.getStoriesCount().replace(",", ""));
        }
        return val;
    }

    /**
     * updates story reading date to current date
     */
    public static StoryBO updateStoryReadingDate(StoryBO storyBO) {
        // The stored value is epoch milliseconds from the system clock; the same StoryBO is
        // changed and returned.
        storyBO.setReadingDate(new Date().getTime());


        return storyBO;
    }

    /**
     * parse date from a value in seconds
     */
    public static Date parseDate(String dateVal) {
        // The input is whole seconds, so "60" becomes 60000 ms after the epoch. Non-numeric text
        // throws NumberFormatException.
        long timeInSeconds = Long.parseLong(dateVal);
        Date date = new Date();
        date.setTime(timeInSeconds * 1000);

        return date;
    }

    /**
     * format date
     */
    public static String formatDate(Date date,String format) {
        // A new SimpleDateFormat is built on every call with the default locale and time zone, so
        // no formatter is shared between calls. An invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
        return dateFormatter.format(date);
    }

    /**
     * returns height of the device
     */
    public static int getDeviceHeight (Context context) {
        // Reads heightPixels from the resources' current display metrics, in pixels.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * check is internet is present or not
     */
    public static boolean isNetworkConnected(Context context) {
        // Any exception from the connectivity lookup is dropped and treated as no network, and so
        // is a null active network. Only a network that reports itself connected returns true.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        try {
            netInfo = connectivityManager.getActiveNetworkInfo();
        } catch(Exception ex) {}

        return ((netInfo != null) && netInfo.isConnected());
    }

    /**
     * checks whether a HEAD request to the url answers with status 200
     */
    private static boolean testConnection(String url) {
        int resCode = 0;
        HttpClient httpClient = null;
        HttpHead headRequest = null;
        boolean result = false;

        try {
            // permitAll lets this thread do network I/O even when it is the main thread, where the
            // default policy refuses it. The finally block then installs a policy built with no
            // options, whatever policy was set before.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpParams my_httpParams = new BasicHttpParams();


            // Connecting and waiting for data each give up after 4000 ms, so an unreachable url
            // ends the check instead of blocking indefinitely.
            HttpConnectionParams.setConnectionTimeout(my_httpParams, 4000);
            HttpConnectionParams.setSoTimeout(my_httpParams, 4000);

            httpClient = new DefaultHttpClient(my_httpParams);

            headRequest = new HttpHead(url);
            // HEAD asks only for headers, so no body is downloaded. Only status 200 gives true;
            // any other code is logged and gives false.
            HttpResponse resp = httpClient.execute(headRequest);
            resCode = resp.getStatusLine().getStatusCode();

            if (resCode == HttpStatus.SC_OK) {
                result = true;
            } else {
                Log.e("Connectivity", String.format("testConnection not successful. For %s - Status code = %d", url, resCode));
            }
        }
        catch (ClientProtocolException ex) {
            Log.e("Connectivity", String.format("testConnection failure. For %s - Exception: %s.", url, ex.toString()));
            // Aborting releases the request's connection before the connection manager is shut
            // down.
            if (headRequest != null && !headRequest.isAborted()) {
                headRequest.abort();
            }
        }
        catch (IOException ex) {
            if (resCode == HttpStatus.SC_UNAUTHORIZED) {
                Log.e("Connectivity", String.format("testConnection access denied. For %s - Status code = %d", url, resCode));
            }
            else {
                Log.e("Connectivity", String.format("testConnection failure. For %s - Exception: %s.", url, ex.toString()));
            }
            if (headRequest != null && !headRequest.isAborted()) {
                headRequest.abort();
            }
        }
        finally {
            // Shutting down the connection manager closes the client's connections on every path,
            // success or failure.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().build();
            StrictMode.setThreadPolicy(policy);
        }

        return result;
    }



    // calculate last sync
    public static String calculateLastSync(long lastSyncDate) {

        // lastSyncDate is in epoch milliseconds. The elapsed time is shown as one unit, rounded
        // down: under 60 minutes gives minutes, under 24 hours gives hours, anything longer gives
        // days. Example: 90 minutes gives "1 h", and 1500 minutes is 25 hours, so "1 d". Zero
        // gives "0 s". A time ahead of the clock gives negative minutes, such as "-5 m".
        String lastSyncInformation;

        if(lastSyncDate != 0) {

            Date entryDate = new Date(lastSyncDate);
            Date currDate  = new Date();

            long diffInMillieSec = currDate.getTime() - entryDate.getTime();

            long diffInMinutes   = TimeUnit.MINUTES.convert(diffInMillieSec, TimeUnit.MILLISECONDS);

            if(diffInMinutes < 60) {
                lastSyncInformation =  diffInMinutes + " m";
            } else if(diffInMinutes/60 < 24) {
                lastSyncInformation =  (diffInMinutes/60) + " h";
            } else {
                lastSyncInformation =  ((diffInMinutes/60)/24) + " d";
            }

        } else {
            lastSyncInformation = "0 s";
        }

        return lastSyncInformation;
    }

    //Screen Orientation method
    public static int getScreenOrientation(Activity currentActivity)
    {
        // rotation is measured from the device's natural orientation. Read together with the
        // current width and height, it tells whether that natural orientation is portrait.
        int rotation = currentActivity.getWindowManager().getDefaultDisplay().getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int orientation;

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Example: a 1080 by 1920 display at ROTATION_0 is taller than wide, so it is
            // naturally portrait. ROTATION_0 and ROTATION_180 then give sensor portrait, and 90 or
            // 270 give sensor landscape.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Here 0 and 180 mean landscape; a 1920 by 1200 display at ROTATION_0 lands in this
            // branch. A square display also comes here, because neither strict comparison of
            // height and width holds.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        }

        return orientation;

    }

    /**
     * Always ascending: titles starting outside a to z come first, then a to z, and each bucket is
     * ordered by StoryBO's compareTo. Returns a new list and leaves allStoryBOs in its original
     * order. An empty title throws.
     */
    public static ArrayList<StoryBO> sortStoriesByTitle(ArrayList<StoryBO> allStoryBOs) {
        Object[] storiesArr = new Object[27];

        for(int i=0; i<storiesArr.length; i++) {
            storiesArr[i] = new ArrayList<StoryBO>();
        }

        for(int i=0; i<allStoryBOs.size(); i++) {
            int index = allStoryBOs.get(i).getTitle().toLowerCase().charAt(0) - 'a';
            if(index >= 26 || index < 0) {
                index = 26;
            }
            ((ArrayList<StoryBO>) storiesArr[index]).add(allStoryBOs.get(i));
        }

        ArrayList<StoryBO> allSortedOrderedBOs = new ArrayList<StoryBO>();

        storiesArr[26] = sortStoriesBucket((ArrayList<StoryBO>) storiesArr[26], "ascending");
        allSortedOrderedBOs.addAll((ArrayList<StoryBO>) storiesArr[26]);
        for(int i=0; i<storiesArr.length-1; i++) {
            storiesArr[i]	 = sortStoriesBucket((ArrayList<StoryBO>) storiesArr[i], "ascending");
            allSortedOrderedBOs.addAll((ArrayList<StoryBO>) storiesArr[i]);
        }

        return allSortedOrderedBOs;
    }

    /**
     * Same bucketing as sortStoriesByTitle, for communities: non-letter titles first, then a to z.
     * Each bucket is sorted ascending by CommunityBO's compareTo, and the result goes into a new
     * list.
     */
    public static ArrayList<CommunityBO> sortCommunityByTitle(ArrayList<CommunityBO> allCommunityBO) {
        Object[] commArr = new Object[27];

        for(int i=0; i<commArr.length; i++) {
            commArr[i] = new ArrayList<CommunityBO>();
        }

        for(int i=0; i<allCommunityBO.size(); i++) {
            int index = allCommunityBO.get(i).getTitle().toLowerCase().charAt(0) - 'a';
            if(index >= 26 || index < 0) {
                index = 26;
            }
            ((ArrayList<CommunityBO>) commArr[index]).add(allCommunityBO.get(i));
        }

        ArrayList<CommunityBO> allSortedOrderedBOs = new ArrayList<CommunityBO>();

        commArr[26] = sortCommunitiesBucket((ArrayList<CommunityBO>) commArr[26], "ascending");
        allSortedOrderedBOs.addAll((ArrayList<CommunityBO>) commArr[26]);
        for(int i=0; i<commArr.length-1; i++) {
            commArr[i]	 = sortCommunitiesBucket((ArrayList<CommunityBO>) commArr[i], "ascending");
            allSortedOrderedBOs.addAll((ArrayList<CommunityBO>) commArr[i]);
        }

        return allSortedOrderedBOs;
    }

    /**
     * Zero on either side means the date is missing, and the pair then compares as equal, so the
     * date sorts never swap on it. Both values go through parseDate, which multiplies each by
     * 1000. The sign of the result therefore follows the raw longs for any value small enough that
     * the product fits in a long.
     */
    public static int compareDates(long d1, long d2){

        int comparisonVal = 0;

        if(d1 != 0 && d2 !=0) {
            Date date1 = parseDate(d1 + "");
            Date date2 = parseDate(d2 + "");

            comparisonVal = date1.compareTo(date2);
        }
        return comparisonVal;
    }

    public static int compareDates(String d1, String d2) throws ParseException {
        // Both strings must use hyphenated month-day-two-digit-year form. The formatter is lenient
        // by default, so out-of-range parts roll over, and text it can't parse throws
        // ParseException.
        DateFormat df = new SimpleDateFormat("MM-dd-yy");
        Date date1 = df.parse(d1);
        Date date2 = df.parse(d2);

        //comparing dates
        return date1.compareTo(date2);
    }

    /**
     * Orders the list in place by reading date; the exchange swaps when the item at i is later
     * than the one at j. When every reading date is set, the result runs latest first. A zero date
     * compares equal to everything and never causes a swap. The same list is returned cast to
     * ArrayList, so any other List type throws ClassCastException.
     */
    public static ArrayList<StoryBO> sortByReadingDate(List<StoryBO> resultList) {

        for(int i=0; i<resultList.size(); i++) {
            StoryBO i1 =  resultList.get(i);

            for(int j=0; j<resultList.size(); j++) {
                StoryBO j1 = resultList.get(j);

                int comparisonVal = compareDates(i1.getReadingDate(), j1.getReadingDate());

                if(comparisonVal > 0) {
                    StoryBO temp =  i1;
                    i1 = j1;
                    j1= temp;
                    resultList.set(i, i1);
                    resultList.set(j, j1);
                }
            }
        }

        return (ArrayList<StoryBO>)resultList;
    }


    /**
     * Same exchange as sortByReadingDate, applied to publish date. With every date set the result
     * runs newest first, zero dates never cause a swap, and a List that is not an ArrayList fails
     * the final cast.
     */
    public static ArrayList<StoryBO> sortStoryByPublishDate(List<StoryBO> resultList) {


        for(int i=0; i<resultList.size(); i++) {
            StoryBO i1 =  resultList.get(i);

            for(int j=0; j<resultList.size(); j++) {
                StoryBO j1 = resultList.get(j);

                int comparisonVal = compareDates(i1.getPublishDate(), j1.getPublishDate());

                if(comparisonVal > 0) {
                    StoryBO temp =  i1;
                    i1 = j1;
                    j1= temp;
                    resultList.set(i, i1);
                    resultList.set(j, j1);
                }
            }
        }

        return (ArrayList<StoryBO>)resultList;
    }


    public static ArrayList<StoryBO> sortStoryByUpdatedDate(List<StoryBO> resultList) {

        // The list is first run through the publish-date sort in place and then reordered here by
        // updated date. The result runs newest first when every updated date is set.
        resultList = sortStoryByPublishDate(resultList);

        for(int i=0; i<resultList.size(); i++) {
            StoryBO i1 =  resultList.get(i);

            for(int j=0; j<resultList.size(); j++) {
                StoryBO j1 = resultList.get(j);

                int comparisonVal = compareDates(i1.getUpdatedDate(), j1.getUpdatedDate());

                if(comparisonVal > 0) {
                    StoryBO temp =  i1;
                    i1 = j1;
                    j1= temp;
                    resultList.set(i, i1);
                    resultList.set(j, j1);
                }
            }
        }

        return (ArrayList<StoryBO>)resultList;
    }


    /**
     * Communities are ordered by their since string, newest first, through the MM-dd-yy
     * comparison. A since value that can't be parsed stops the sort with ParseException after some
     * swaps have already happened.
     */
    public static ArrayList<CommunityBO> sortCommunityByPublishDate(List<CommunityBO> resultList) throws ParseException {

        for(int i=0; i<resultList.size(); i++) {
            CommunityBO i1 =  resultList.get(i);

            for(int j=0; j<resultList.size(); j++) {
                CommunityBO j1 = resultList.get(j);

                int comparisonVal = compareDates(i1.getSince(), j1.getSince());

                if(comparisonVal > 0) {
                    CommunityBO temp =  i1;
                    i1 = j1;
                    j1= temp;
                    resultList.set(i, i1);
                    resultList.set(j, j1);
                }
            }
        }

        return (ArrayList<CommunityBO>)resultList;
    }

    /**
     * Finds the "Published" part of the hyphen-separated detail text and turns it into epoch
     * milliseconds. Null or empty text, or a part that fits none of the cases below, gives 0.
     */
    public static long getPublishDateFromStoryDetail(String storyDetail) throws ParseException {

        Date publishDate = null;

        if(storyDetail != null && !storyDetail.isEmpty()) {

            String dateText = getDateToken(storyDetail, "Published");
            dateText = dateText.replace("Published:", "").trim();

            String[] tokens = dateText.split("/");

            DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

            // Three slash parts are parsed as MM/dd/yyyy. Two parts are treated as month/day and
            // have the current year appended before parsing.
            if(tokens.length == 3) {
                publishDate = df.parse(dateText);
            } else if(tokens.length == 2) {
                String newDateVal = dateText + "/" + Calendar.getInstance().get(Calendar.YEAR);
                publishDate = df.parse(newDateVal);
            } else if(dateText.contains("d")){
                publishDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(publishDate);

                int days = 0;
                try {
                    if(dateText.contains("d ago")) {
                        days = Integer.parseInt(dateText.replace("d ago", ""));
                    } else {
                        days = Integer.parseInt(dateText.replace("d", ""));
                    }
                }catch (Exception e){

                }

                cal.add(Calendar.DATE, -days);
                publishDate = cal.getTime();

            } else if(dateText.contains("h")){
                publishDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(publishDate);

                int hour = 0;
                try {
                    if(dateText.contains("h ago")) {
                        hour = Integer.parseInt(dateText.replace("h ago", ""));
                    } else {
                        hour = Integer.parseInt(dateText.replace("h", ""));
                    }
                } catch (Exception ex){

                }

                cal.add(Calendar.HOUR, -hour);
                publishDate = cal.getTime();

            }else if(dateText.contains("m")){
                publishDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(publishDate);

                int min = 0;
                try {
                    if(dateText.contains("m ago")){
                        min = Integer.parseInt(dateText.replace("m ago", ""));
                    } else {
                        min = Integer.parseInt(dateText.replace("m", ""));
                    }
                } catch (Exception ex){

                }
                cal.add(Calendar.MINUTE, -min);
                publishDate = cal.getTime();
            }
        }

        // publishDate stays null when no branch matched. One case is detail text with no part
        // starting with "Published", where dateText is empty.
        if(publishDate != null) {
            return publishDate.getTime();
        } else {
            return 0;
        }
    }

    /**
     * Parses the "Updated" part the same way getPublishDateFromStoryDetail parses "Published". In
     * the day branch, though, a count that can't be parsed throws NumberFormatException out of
     * this method. The hour and minute branches instead fall back to the current time.
     */
    public static long getUpdatedDateFromStoryDetail(String storyDetail) throws ParseException {

        Date updatedDate = null;

        if(storyDetail != null && !storyDetail.isEmpty()) {

            String dateText = getDateToken(storyDetail, "Updated");
            dateText = dateText.replace("Updated:", "").trim();

            String[] tokens = dateText.split("/");

            DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

            if(tokens.length == 3) {
                updatedDate = df.parse(dateText);
            } else if(tokens.length == 2) {
                String newDateVal = dateText + "/" + Calendar.getInstance().get(Calendar.YEAR);
                updatedDate = df.parse(newDateVal);
            } else if(dateText.contains("d")){
                updatedDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(updatedDate);
                // Both "<n>d ago" and the short "<n>d" give n days.
                cal.add(Calendar.DATE, -Integer.parseInt(dateText.replace("d ago", "").replace("d", "")));
                updatedDate = cal.getTime();

            } else if(dateText.contains("h")){
                updatedDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(updatedDate);

                int hour = 0;
                try {
                    if(dateText.contains("h ago")){
                        hour = Integer.parseInt(dateText.replace("h ago", ""));
                    } else {
                        hour = Integer.parseInt(dateText.replace("h", ""));
                    }
                } catch (Exception ex){

                }

                cal.add(Calendar.HOUR, -hour);
                updatedDate = cal.getTime();

            }else if(dateText.contains("m")){
                updatedDate = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(updatedDate);

                int min = 0;
                try {
                    if(dateText.contains("m ago")){
                        min = Integer.parseInt(dateText.replace("m ago", ""));
                    } else {
                        min = Integer.parseInt(dateText.replace("m", ""));
                    }
                } catch (Exception ex){

                }
                cal.add(Calendar.MINUTE, -min);
                updatedDate = cal.getTime();
            }
        }

        if(updatedDate != null) {
            return updatedDate.getTime();
        } else {
            return 0;
        }

    }

    /**
     * Splits on every hyphen, trims each part and returns the first part that starts with
     * desiredToken, or an empty string if none does. A value that itself contains a hyphen is cut
     * at that hyphen.
     */
    private static String getDateToken(String storyDetail, String desiredToken) {

        String dateToken = "";
        String[] tokens = storyDetail.split("-");

        for(String token: tokens) {
            if(token.trim().startsWith(desiredToken)) {
                dateToken = token.trim();
                break;
            }
        }

        return dateToken;
    }





}
