package com.obroria.fanfiction.models.bl.serverbusiness;

import android.content.Context;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.download.BookDownloadManager;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.parser.FFParser;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CategoryBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.ReviewBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.bo.UserBO;
import com.obroria.fanfiction.models.dto.FilterDTO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.models.utils.PreferenceUtils;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;

/**
 * Each method calls a script function by name through JSManager.call and casts the result to the
 * type that function is expected to return: NativeArray, NativeObject, NativeJavaObject or String.
 * A result of another shape throws ClassCastException. The name strings must match the functions
 * the script defines.
 */
public class FFServerBusiness {

    /*
     * ==============================Multiple Story Related Methods====================================
     * */


    /**
     * Downloads the stories for the selected option with the selected filter from just in category
     *
     * @param activityContext Context of the activity object
     * @param filterValues    Filter values for the stories; a page value of "1" is sent as "0"
     * @return list of stories
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    private ArrayList<StoryBO> downloadJustInStories(Context activityContext, String[] filterValues)
            throws NoSuchMethodException, URISyntaxException {
        ArrayList<StoryBO> list = new ArrayList<StoryBO>();
        // Offline the method returns an empty list without calling the script. Only the first
        // three entries of filterValues are sent.
        if (CodeUtils.isNetworkConnected(activityContext)) {
            if (filterValues[1].equals("1")) {
                // This changes the array passed in, which downloadStories takes from
                // getPreferences, so the caller's filter values read "0" afterwards. Example: {a,
                // "1", b} sends page "0", while {a, "2", b} sends "2" unchanged.
                filterValues[1] = "0";
            }

            NativeArray nativeArray = (NativeArray) JSManager.call(
                    activityContext, "downloadJustInStories", new Object[]{filterValues[0], filterValues[1], filterValues[2]});
            FFParser parser = new FFParser();
            list = parser.parseStoryListFromParserResult(nativeArray);
        }
        return list;
    }

    /**
     * Downloads the stories for the selected option with the selected filter from browse category
     *
     * @param activityContext Context of the activity object
     * @param request         Contains the type of story to be downloaded e.g., Crossovers
     * @param filterTitle     Filter titles for downloading stories
     * @param filterValue     Filter values for downloading stories
     * @return list of  downloaded stories
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<StoryBO> downloadStoryListForCategory(Context activityContext, String[] request,
                                                           String[] filterTitle, String[] filterValue)
            throws NoSuchMethodException, URISyntaxException {
        LinkedHashMap<String, String> linkedHashMap = createDictionary(filterTitle, filterValue);
        // request[0] is not read here; downloadStories uses it to choose this method. The filter
        // map reaches the script in filterTitle order.
        NativeArray object = (NativeArray) JSManager.call(activityContext,
                "downloadStoryListForCategory", new Object[]{request[1], request[2], linkedHashMap});
        FFParser parser = new FFParser();
        return parser.parseStoryListFromParserResult(object);
    }

    /**
     * Downloads the stories for the selected option with the selected filter from communities category
     *
     * @param activityContext Context of the activity object
     * @param request         Contains the type of story to be downloaded e.g., General stories
     * @param filterTitle     Filter titles for downloading stories
     * @param filterValue     Filter values for downloading stories
     * @return list of downloaded stories
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<StoryBO> downloadCommunityStories(Context activityContext, String[] request,
                                                       String[] filterTitle, String[] filterValue) throws
            NoSuchMethodException, URISyntaxException {
        LinkedHashMap<String, String> linkedHashMap = createDictionary(filterTitle, filterValue);
        // request[0] is not read here either. Titles and values are paired by index, as in
        // downloadStoryListForCategory.
        NativeArray object = (NativeArray) JSManager.call(activityContext,
                "downloadCommunityStories",
                new Object[]{request[1], request[2], linkedHashMap});
        FFParser parser = new FFParser();
        return parser.parseStoryListFromParserResult(object);
    }

    /**
     * Downloads the communities for the selected option with the selected filer from communities category
     *
     * @param activityContext Context of the activity object
     * @param request         Contains the type of story to be downloaded e.g. General communities
     * @param filterTitle     Filter titles for downloading stories
     * @return list of downloaded communities
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<CommunityBO> downloadCommunityListForCategory(Context activityContext, String[] request,
                                                                   String[] filterTitle) throws
            NoSuchMethodException,
            URISyntaxException {
        // request must hold at least four entries. request[1] is the preference key and request[0]
        // the filter key for the stored preferences.
        String[] preferenceValue = getPreferences(activityContext, request[1], request[0], filterTitle);
        // Only for "generalCommunity-List" is a blank first preference replaced by "3"; other list
        // types send the blank value as it is.
        if (request[1].equals("generalCommunity-List")
                && preferenceValue[0].trim().isEmpty()) {
            preferenceValue[0] = "3";
        }
        NativeArray object = (NativeArray) JSManager.call(activityContext,
                "downloadCommunityListForCategory",
                new Object[]{request[2], request[3], preferenceValue[0], preferenceValue[1]});
        FFParser parser = new FFParser();
        return parser.parseCommunityListFromParserResult(object);
    }

    /**
     * Downloads the categories for the selected option with the selected filer from browse category
     *
     * @param activityContext Context of the activity object
     * @param preferenceKey   Key of the stored filter preferences
     * @param filterKey       Filter name whose default values fill in missing preferences
     * @param categoryUrl     Url of the crossover category; null or empty for the story categories
     * @param filterTitle     Filter titles for downloading stories
     * @return list of downloaded categories
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<CategoryBO> downloadBrowseCategoriesList(
            Context activityContext, String preferenceKey, String filterKey, String categoryUrl,
            String[] filterTitle) throws NoSuchMethodException, URISyntaxException {
        ArrayList<CategoryBO> list = new ArrayList<CategoryBO>();
        if (CodeUtils.isNetworkConnected(activityContext)) {
            // The stored values are read from the preferenceKey file; missing ones fall back to the
            // defaults for filterKey.
            String[] preferenceValue = getPreferences(activityContext, preferenceKey, filterKey, filterTitle);
            FFParser parser;
            NativeArray nativeArray;
            ArrayList<CategoryBO> categoryBOs;
            String sortValue = "";
            if (categoryUrl != null && !categoryUrl.isEmpty()) {
                nativeArray = (NativeArray) JSManager.call(
                        activityContext, "downloadCrossoverListForCategory", new Object[]{categoryUrl});
                // For crossovers preferenceValue[0] is the sort type. Otherwise [0] and [2] go to
                // the script and [1] is the sort type, so the same stored array is read
                // differently on the two paths.
                sortValue = preferenceValue[0];
            } else {
                nativeArray = (NativeArray) JSManager.call(
                        activityContext, "downloadStoryCategoriesList", new Object[]{preferenceValue[0],
                                preferenceValue[2]});
                sortValue = preferenceValue[1];
            }
            parser = new FFParser();
            categoryBOs = parser.parseStoryCategoriesList(nativeArray);
            // Offline the method returns an empty list without calling the script.
            list = manageListSorting(sortValue, categoryBOs);

        }
        return list;
    }

    /**
     * Downloads the categories for the selected option with the selected filer from communities
     *
     * @param activityContext Context of the activity object
     * @param preferenceKey   Key of the stored filter preferences
     * @param filterTitle     Filter titles for downloading stories
     * @return list of downloaded categories
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<CategoryBO> downloadCommunityCategoriesList(Context activityContext, String preferenceKey,
                                                                 String[] filterTitle)
            throws NoSuchMethodException, URISyntaxException {
        ArrayList<CategoryBO> list = new ArrayList<CategoryBO>();
        if (CodeUtils.isNetworkConnected(activityContext)) {
            // Entry [0] is sent to the script and entry [1] is the sort type.
            String[] preferenceValue = getPreferences(activityContext, preferenceKey, filterTitle);
            String listSort = preferenceValue[1];
            NativeArray nativeArray = (NativeArray) JSManager.call(
                    activityContext, "downloadStoryCategoriesList", new Object[]{"communities",
                            preferenceValue[0]});
            FFParser parser = new FFParser();
            ArrayList<CategoryBO> categoryBOs = parser.parseStoryCategoriesList(nativeArray);

            // "0" means popularity order only here; manageListSorting would send "0" to its
            // fallback branch, which is what the browse path gets for "0".
            if (listSort.equals("0")) {
                list = CodeUtils.sortCategoriesByPopularity(categoryBOs);
            } else {
                list = manageListSorting(listSort, categoryBOs);
            }

        }
        return list;
    }



    /*
    * Sort the given Category list as per the type of sorting given in the parameter
    *
    * @param listSortType type of sorting applied on the given list
    * @param list list for sorting
    * */
    private ArrayList<CategoryBO> manageListSorting(String listSortType,
                                                    ArrayList<CategoryBO> list) {
        ArrayList<CategoryBO> categoryBOs;
        // "1" and "2" give ascending and descending order. Every other value, including "0" and
        // "", falls through to ascending order among categories of equal popularity.
        if (listSortType.equals("1")) {
            categoryBOs = CodeUtils.sortCategories("ascending", list);
        } else if (listSortType.equals("2")) {
            categoryBOs = CodeUtils.sortCategories("descending", list);
        } else {
            categoryBOs = CodeUtils.sortCategoriesOfSamePopularityInAscending(list);
        }
        return categoryBOs;

    }


    /*
    * ==============================Single Story Related Methods====================================
    * */

    /*
    * Load the story with the given id from the database, or download it if it is not stored
    * or an update is requested
    *
    * @param activityContext Context of the activity object
    * @param storyId Id of the story to be loaded
    * @param downloaderResponseInterface callback receiving the loaded story
    * @param isUpdated true to always download the story
    * */
    public void loadStory(
            Context activityContext, String storyId, DownloaderResponseInterface downloaderResponseInterface,
            boolean isUpdated) {
        // With isUpdated false, a stored story goes to the callback at once, on the calling
        // thread, and only a missing one is downloaded. With isUpdated true, the stored copy is
        // ignored and the story is always downloaded.
        if (!isUpdated) {
            StoryBO storyBO = DBHandler.getInstance().searchStory(storyId);
            if (storyBO != null) {
                downloaderResponseInterface.onDownloadFinish(storyBO);
            } else {
                downloadStory(activityContext, storyId, downloaderResponseInterface);
            }
        } else {
            downloadStory(activityContext, storyId, downloaderResponseInterface);
        }

    }

    /*
    * Download the story with the given id
    *
    * @param activityContext Context of the activity object
    * @param storyId Id of the story to be downloaded
    * @param downloaderResponseInterface callback receiving the downloaded story
    * */
    private void downloadStory(Context activityContext, String storyId,
                               DownloaderResponseInterface downloaderResponseInterface) {
        try {
            BookDownloadManager.getInstance().downloadStory(activityContext, storyId,
                    downloaderResponseInterface);
        } catch (NoSuchMethodException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * ==============================Author Related Methods====================================
     */
    /*
     * Download the details of the given author and copy them into it
     *
     * @param authorBO         contains the remote id for downloading the author details
     * @param activityContext Context of the activity object
     * */
    public AuthorBO downloadAuthorDetails(Context activityContext, AuthorBO authorBO)
            throws NoSuchMethodException {
        NativeObject nativeObject;
        nativeObject = (NativeObject) JSManager.call(
                activityContext, "downloadAuthorDetails", new Object[]{authorBO.getRemoteId()});
        FFParser parser = new FFParser();
        AuthorBO newAuthorBO = parser.parseAuthorDetails(nativeObject);
        // Copies into the caller's object and returns that same instance. When parsing yields
        // null, the author comes back unchanged.
        if (newAuthorBO != null) {
            authorBO.setImageUrl(newAuthorBO.getImageUrl());
            authorBO.setTitle(newAuthorBO.getTitle());
            authorBO.setAuthorDetails(newAuthorBO.getAuthorDetails());
            // An existing remote id is kept; only a null or empty one is taken from the download.
            // All other listed fields are replaced by the downloaded values.
            if (authorBO.getRemoteId() == null || authorBO.getRemoteId().isEmpty()) {
                authorBO.setRemoteId(newAuthorBO.getRemoteId());
            }
            authorBO.setCountryURL(newAuthorBO.getCountryURL());
            authorBO.setCountry(newAuthorBO.getCountry());
            authorBO.setAutoBioGraphy(newAuthorBO.getAutoBioGraphy());
            authorBO.setListStoriesWritten(newAuthorBO.getListStoriesWritten());
            authorBO.setStoriesWrittenCount(newAuthorBO.getStoriesWrittenCount());
            authorBO.setListFavoriteAuthors(newAuthorBO.getListFavoriteAuthors());
            authorBO.setListFavoriteStories(newAuthorBO.getListFavoriteStories());
            authorBO.setUpdateDate(newAuthorBO.getUpdateDate());
            authorBO.setJoiningDate(newAuthorBO.getJoiningDate());
        }
        return authorBO;
    }


    /*
    * ==============================User Related Methods====================================
    * */

    /*
    * Sets the user id and user name detail from the cookies in Bo
    * */
    public UserBO manageLoginDetail(Context activityContext, String cookies)
            throws NoSuchMethodException {
        UserBO loggedUserBO = new UserBO();
        NativeObject nativeObject = (NativeObject) JSManager.call(activityContext, "manageLoginDetail",
                new Object[]{cookies});
        // id and username are set only when the script result contains them. The cookies are
        // stored on the new user in every case.
        if (nativeObject.get("id") != null) {
            loggedUserBO.setRemoteId(nativeObject.get("id").toString());
        }
        if (nativeObject.get("username") != null) {
            loggedUserBO.setUsername(nativeObject.get("username").toString());
        }

        loggedUserBO.setUserCookies(cookies);
        return loggedUserBO;
    }

    /*
    * Log out the user with the given cookie
    *
    * @param activityContext    Context of the activity object
    * @param cookies            cookies of the logged in user
    * */
    public boolean logoutCurrentUser(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "logoutCurrentUser",
                new Object[]{cookies});
        return true;
    }

    /*
    * Download the list of favorite stories of the logged in user with given cookie
    *
    * @param activityContext    Context of the activity object
    * @param cookies            cookies of the logged in user
    * */
    public ArrayList<StoryBO> downloadUserFavoriteStoriesList(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext,
                "downloadUserFavoriteStoriesList", new Object[]{cookies});
        FFParser parser = new FFParser();
        return parser.parseStoryListFromParserResult(nativeArray);
    }

    /*
     * Download the list of favorite authors of the logged in user with given cookie
     * @param activityContext    Context of the application
     *
     * @param cookies            cookies of the logged in user or null
     * */
    public ArrayList<AuthorBO> downloadUserFavoriteAuthorsList(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext,
                "downloadUserFavoriteAuthorsList", new Object[]{cookies});
        FFParser parser = new FFParser();
        ArrayList<AuthorBO> authorList = parser.parseSearchAuthorList(nativeArray);
        DBHandler dbHandler = DBHandler.getInstance();
        for (int i = 0; i < authorList.size(); i++) {
            AuthorBO fetchedAuthorBO = dbHandler.searchAuthor(authorList.get(i));
            // Full details are fetched only when neither the list entry nor the stored author
            // reports any written stories. Each such author costs one more script call, made one
            // after another. The entry is replaced at the same index, so list order is kept.
            if (authorList.get(i).getStoriesWrittenCount() == 0 &&
                    (fetchedAuthorBO == null || fetchedAuthorBO.getStoriesWrittenCount() == 0)) {
                authorList.set(i, downloadAuthorDetails(activityContext, authorList.get(i)));
            }
        }
        return authorList;
    }

    /*
    * Download the list of followed authors of the logged in user with given cookie
    *
    * @param activityContext    Context of the application
    * @param cookies            cookies of the logged in user or null
    * */
    public ArrayList<AuthorBO> downloadUserFollowedAuthorsList(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext, "downloadUserFollowedAuthorsList",
                new Object[]{cookies});
        FFParser parser = new FFParser();
        ArrayList<AuthorBO> authorList = parser.parseSearchAuthorList(nativeArray);
        DBHandler dbHandler = DBHandler.getInstance();
        for (int i = 0; i < authorList.size(); i++) {
            AuthorBO fetchedAuthorBO = dbHandler.searchAuthor(authorList.get(i));
            // Same rule as for favorite authors: one extra script call per author with no written
            // stories in the list entry and none stored locally.
            if (authorList.get(i).getStoriesWrittenCount() == 0 &&
                    (fetchedAuthorBO == null || fetchedAuthorBO.getStoriesWrittenCount() == 0)) {
                authorList.set(i, downloadAuthorDetails(activityContext, authorList.get(i)));
            }
        }
        return authorList;
    }


    /*
    * Download the list of followed stories of the logged in user with given cookie
    *
    * @param activityContext    Context of the application
    * @param cookies            cookies of the logged in user or null
    * */
    public ArrayList<StoryBO> downloadUserFollowedStoriesList(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext,
                "downloadUserFollowedStoriesList", new Object[]{cookies});
        FFParser parser = new FFParser();
        return parser.parseStoryListFromParserResult(nativeArray);
    }


    /*
    * Download the list of followed communities of the logged in user with given cookie
    *
    * @param activityContext    Context of the application
    * @param cookies            cookies of the logged in user or null
    * */
    public ArrayList<CommunityBO> downloadUserFollowedCommunitiesList(Context activityContext, String cookies)
            throws NoSuchMethodException {
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext,
                "downloadUserFollowedCommunitiesList", new Object[]{cookies});
        FFParser parser = new FFParser();
        return parser.parseCommunityListFromParserResult(nativeArray);
    }


    /*
    * Make the given story a favorite or unfavorite for logged in user
    *
    * @param activityContext    Context of the application
    * @param storyId            story Id to be made favorite
    * @param markAsFavorite     to be made as favorite/ unfavorite
    * */
    public boolean setStoryForFavorite(
            Context activityContext, String storyId, boolean markAsFavorite)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "setStoryForFavorite",
                new Object[]{storyId, markAsFavorite, Constants.userBO.getUserCookies()});
        return Boolean.parseBoolean(nativeObject.unwrap().toString());
    }


    /*
    * Make the given story a followed or unfollow for logged in user
    *
    * @param activityContext    Context of the application
    * @param storyId            story Id to be made followed
    * @param markAsFollow       to be made as follow/ unfollow
    * */
    public boolean setStoryForFollow(
            Context activityContext, String storyId, boolean markAsFollow)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "setStoryForFollow",
                new Object[]{storyId, markAsFollow, Constants.userBO.getUserCookies()});
        return Boolean.parseBoolean(nativeObject.unwrap().toString());
    }


    /*
    * Make the given author a favorite or unfavorite for logged in user
    *
    * @param activityContext    Context of the application
    * @param authorId          Author Id to be made favorite
    * @param markAsFavorite    to be made as favorite/ unfavorite
    * */
    public boolean setAuthorForFavorite(
            Context activityContext, String authorId, boolean markAsFavorite)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "setAuthorForFavorite",
                new Object[]{authorId, markAsFavorite, Constants.userBO.getUserCookies()});
        return Boolean.parseBoolean(nativeObject.unwrap().toString());
    }


    /*
    * Make the given Author a follow or unfollow for logged in user
    *
    * @param activityContext    Context of the application
    * @param authorId           Author Id to be made follow
    * @param markAsFollow       to be made as follow/ unfollow
    * */
    public boolean setAuthorForFollow(
            Context activityContext, String authorId, boolean markAsFollow)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "setAuthorForFollow",
                new Object[]{authorId, markAsFollow, Constants.userBO.getUserCookies()});
        return Boolean.parseBoolean(nativeObject.unwrap().toString());
    }


    /*
    * Make the given community a follow/ unfollow for logged in user
    *
    * @param activityContext    Context of the application
    * @param communityId        community Id to be made follow
    * @param markAsFollow       to be made as follow/ unfollow
    * */
    public boolean setCommunityForFollow(
            Context activityContext, String communityId, boolean markAsFollow)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "setCommunityForFollow",
                new Object[]{communityId, markAsFollow, Constants.userBO.getUserCookies()});
        return Boolean.parseBoolean(nativeObject.unwrap().toString());
    }


    /*
    * Download the html of the login page
    * */
    public String downloadLoginPageHtml(Context activityContext) throws NoSuchMethodException {
        return (String) JSManager.call(activityContext, "downloadLoginPageHtml",
                new Object[]{});
    }


    /*
    * ==============================Review Related Methods====================================
    * */

    /**
     * function which returns the list of class ReviewBO
     *
     * @param activityContext Context of the activity object
     * @param storyId         id of the story whose reviews are downloaded
     * @param totalChapters   chapter count of the story
     * @return - list of ReviewBO
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     */
    public ArrayList<ReviewBO> downloadReviewForStory(Context activityContext,
                                                      String storyId, String totalChapters) throws
            NoSuchMethodException
    {
        NativeArray object = (NativeArray) JSManager.call(activityContext, "downloadReviewForStory",
                new Object[]{storyId, totalChapters});
        FFParser ffParser = new FFParser();
        return ffParser.parseStoryReviews(object);
    }

    /*
    * Get the text id of the given chapter of the story
    * */
    public String loadStoryTextId(Context activityContext, String storyId, String chapterNum)
            throws NoSuchMethodException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "loadStoryTextId",
                new Object[]{storyId, chapterNum});
        // The unwrapped script value is returned as text. Callers pass it as storyTextId to
        // postReviewForStoryId.
        return nativeObject.unwrap().toString();
    }

    /*
    * Post a review for the given chapter of the story and return the error message, empty on success
    * */
    public String postReviewForStoryId(Context activityContext, String storyId, String chapterNum,
                                       String storyTextId, String review)
            throws NoSuchMethodException, JSONException {
        NativeJavaObject nativeObject = (NativeJavaObject) JSManager.call(activityContext, "postReviewForStoryId",
                new Object[]{storyId, storyTextId, chapterNum, review, Constants.userBO.getUserCookies()});
        // getString throws JSONException when the reply has no "error_msg" key, so such a reply
        // fails instead of returning an empty message.
        return new JSONObject(nativeObject.unwrap().toString()).getString("error_msg");
    }



    /*
     * Make dictonary list using the given keys and values and retuns the prepared list
     * */
    private LinkedHashMap<String, String> createDictionary(String[] keys, String[] values) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        // values must hold at least keys.length entries; extra values are ignored. A repeated key
        // keeps the position of its first insertion but takes the last value, since LinkedHashMap
        // orders by first insertion.
        for (int i = 0; i < keys.length; i++) {
            linkedHashMap.put(keys[i], values[i]);
        }
        return linkedHashMap;
    }


    /*
    * ==============================Search Related Methods====================================
    * */

    /**
     * Search for all types of details and return the required output
     *
     * @param searchText      Keyword for searching
     * @param currentPageNo   page number to be loaded in search
     * @param filterNames     filter titles for filters
     * @param activityContext Context of the activity
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList search(Context activityContext, String searchText, int currentPageNo,
                            String[] filterNames) throws NoSuchMethodException, URISyntaxException {
        ArrayList bos = null;
        if (CodeUtils.isNetworkConnected(activityContext)) {
            // Filter values come from the "Search-Story" preferences. The first three are also
            // passed singly, and the first one chooses the result type. The fixed "0" and
            // currentPageNo come before the full map.
            String[] filterValues = getPreferences(activityContext, "Search-Story",
                    filterNames);
            LinkedHashMap<String, String> linkedHashMap = createDictionary(filterNames, filterValues);
            NativeObject object = (NativeObject) JSManager.call(
                    activityContext, "search",
                    new Object[]{searchText, filterValues[0], filterValues[1], filterValues[2], "0", currentPageNo,
                            linkedHashMap});
            // Stores the raw search page for downloadFiltersForSearch, which parses
            // Constants.SEARCH_HTML. An online search must therefore run before that method. An
            // offline search leaves the previous page in place.
            Constants.SEARCH_HTML = object.get("html").toString();
            // filterValues[0] picks both the parser and the element type of the raw list. Any
            // other value leaves bos null, while offline the result is an empty list.
            if (filterValues[0].equals("story")) {
                bos = new FFParser().parseStoryListFromParserResult((NativeArray) object.get("list"));
            } else if (filterValues[0].equals("community")) {
                bos = new FFParser().parseCommunityListFromParserResult((NativeArray) object.get("list"));
            } else if (filterValues[0].equals("author")) {
                bos = new FFParser().parseSearchAuthorList((NativeArray) object.get("list"));
            }
        } else {
            bos = new ArrayList();
        }
        return bos;
    }


    /**
     * Download the filters for the available category(high filter options are available)
     *
     * @param activityContext Context of the activity object
     * @param categoryURL     Contains the url for the category for which filters has to be download
     * @param communityId     Contains the community name(optional, could be empty)
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     */
    public FilterDTO downloadFiltersForCategory(Context activityContext, String categoryURL,
                                                String communityId) throws NoSuchMethodException {
        // communityId may be empty and is passed on unchanged.
        NativeArray nativeArray = (NativeArray) JSManager.call(activityContext,
                "downloadFiltersForCategory", new Object[]{categoryURL, communityId});
        FFParser parser = new FFParser();
        return parser.parseFiltersForCategory(activityContext, nativeArray);
    }

    /**
     * Download the filters for the available community(high filter options are available)
     *
     * @param activityContext Context of the activity object
     * @param communityUrl    Contains the url for the category for which filters has to be download
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     */
    public FilterDTO downloadFiltersForCommunity(Context activityContext, String communityUrl)
            throws NoSuchMethodException {
        if (communityUrl.equals("communities/general/")) {
            // Only this exact path gets "0/" appended, giving "communities/general/0/". Every
            // other community URL is sent as given.
            communityUrl += "0/";
        }
        NativeArray nativeArray = (NativeArray) JSManager.call(
                activityContext, "downloadFiltersForCommunity", new Object[]{communityUrl});
        FFParser parser = new FFParser();
        return parser.parseFiltersForCommunityStories(activityContext, nativeArray);
    }

    /**
     * Download the filters for the searching detail for story
     *
     * @param activityContext Context of the activity object
     * @param searchFilterDTO Value of the search filter to be passed with response
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     */
    public FilterDTO downloadFiltersForSearch(Context activityContext, FilterDTO searchFilterDTO)
            throws NoSuchMethodException {
        // Offline the passed DTO is returned untouched.
        if (CodeUtils.isNetworkConnected(activityContext)) {
            // Works only from the page the last online search stored in Constants.SEARCH_HTML, so
            // the filters describe that search.
            NativeObject nativeObject = (NativeObject) JSManager.call(
                    activityContext, "parseSearchFilterForStoryList", new Object[]{Constants.SEARCH_HTML});
            FFParser parser = new FFParser();
            searchFilterDTO = parser.parseFiltersForSearch(activityContext, nativeObject, searchFilterDTO);
        }
        return searchFilterDTO;
    }

    // Return preferences as per screen from preferences and if not then by default value
    public String[] getPreferences(Context activityContext, String filterKey, String[] filterList) {
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        return preferenceUtils.getFilterPreferences(activityContext, filterKey, filterList);
    }

    // Return preferences as per screen from preferences and if not then by default value
    public String[] getPreferences(Context activityContext, String preferenceKey, String filterKey, String[] filterList) {
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        return preferenceUtils.getFilterPreferences(activityContext, preferenceKey, filterKey, filterList);
    }

    /**
     * Download the list of stories as per given request(participation based)
     *
     * @param activityContext Context of the activity object
     * @param request         Request string contains the requested string
     * @param filterKey       Key for filter detail
     * @return list of stories as per the request from server
     * @throws NoSuchMethodException if javascript can't find the method for accessing server
     * @throws URISyntaxException    if the given string violates RFC 2396
     */
    public ArrayList<StoryBO> downloadStories(
            Context activityContext, String[] request, String filterKey, String[] filterList)
            throws NoSuchMethodException, URISyntaxException {
        ArrayList<StoryBO> list = null;
        String[] filterValues = getPreferences(activityContext, filterKey, filterList);
        // request[0] selects the source. The Just In branch receives the stored filter values.
        // The other two branches read request[1] and request[2] and pair filterList with
        // filterValues by index. An unmatched request[0] returns null.
        switch (request[0]) {
            case "Justin-Story":
                list = downloadJustInStories(activityContext, filterValues);
                break;
            case "Browse-Story":
                list = downloadStoryListForCategory(
                        activityContext, request, filterList, filterValues);
                break;
            case "Community-Story":
                list = downloadCommunityStories(
                        activityContext, request, filterList, filterValues);
                break;
        }
        return list;
    }
}
