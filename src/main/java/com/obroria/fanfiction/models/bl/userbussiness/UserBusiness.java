/*
 * Syncs a user's remote lists of stories, authors and communities into the local database, then
 * either downloads each story or refetches its details, reporting progress through a
 * SyncDataTask.SyncDataInterface. saveUserFavoriteData drives the sync: it clears the stored
 * flags, saves authors and communities, merges the three story lists, and hands the merged list to
 * saveUserStoriesList. Downloads run through BookDownloadManager, which calls back into
 * onDownloadFinish on this same object, so the counters and flags on the instance are shared
 * between the sync call and those callbacks. The remaining public methods read stored data back as
 * filtered and optionally sorted lists.
 */
package com.obroria.fanfiction.models.bl.userbussiness;

import android.content.Context;
import android.util.Log;

import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.data.DBHandler;
import com.obroria.fanfiction.models.bl.AsyncTasks.SyncDataTask;
import com.obroria.fanfiction.models.bl.download.BookDownloadManager;
import com.obroria.fanfiction.models.bl.javascript.JSManager;
import com.obroria.fanfiction.models.bl.parser.FFParser;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;
import com.obroria.fanfiction.presentation.interfaces.DownloaderResponseInterface;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeJavaObject;

public class UserBusiness implements DownloaderResponseInterface {

    /**
     * Stories whose download has been requested but not yet finished; it is incremented before
     * each request and decremented in onDownloadFinish.
     */
    private int downloadInProgressCount = 0;
    /**
     * Set when saveUserFavoriteData ends while downloads are still running, so that the last
     * onDownloadFinish reports success instead.
     */
    private boolean waiting = false;
    /**
     * Percentage reported to the caller; story handling starts it at 60 and raises it by increment
     * per finished story, capped at 100.
     */
    private double progress = 0;
    /**
     * Each story's share of the last 40 percentage points, rounded to two decimals.
     */
    private double increment = 0;
    private int totalStories=0;
    /**
     * Stories not yet counted as done; totalStories minus this gives the number shown in the
     * progress message.
     */
    private int storiesPending = 0;
    /**
     * Set when the network is lost mid-sync; it stops the success report and any later progress
     * messages.
     */
    private boolean cancelled  = false;
    private SyncDataTask.SyncDataInterface syncDataInterface = null;
    /**
     * Save user favoriteList. 1- Save favorite, follow authors and follow communities. 2- Prepare storyList list to be shown. 3- Save the list of stories and download
     * from internet if needed.
     * 
     * @param context caller context
     * @param favoriteStoriesList favorite stories list
     * @param followedStoriesList followed stories list
     * @param writtenStoriesList stories written list
     * @param favoriteAuthorsList authors favorite list
     * @param followedAuthorsList authors followed list
     */
    public void saveUserFavoriteData(Context context,
            ArrayList<StoryBO> favoriteStoriesList,
            ArrayList<StoryBO> followedStoriesList, ArrayList<StoryBO> writtenStoriesList,
            ArrayList<AuthorBO> favoriteAuthorsList,
            ArrayList<AuthorBO> followedAuthorsList,
            ArrayList<CommunityBO> followedCommunitiesList,SyncDataTask.SyncDataInterface syncDataInterface) {
        // The interface is called without null checks here and in onDownloadFinish, so it must be
        // non-null.
        this.syncDataInterface = syncDataInterface;
        // Flags are cleared first, so a story or author missing from every incoming list ends the
        // sync unflagged, and communities are rebuilt from scratch.
        resetUserFavoriteData();
        if (favoriteAuthorsList !=null) {
            syncDataInterface.onProgressChange(30,"Syncing favorite authors");
            saveAuthorList(favoriteAuthorsList, false, true);
        }
        if (followedAuthorsList != null) {
            syncDataInterface.onProgressChange(36.0,"Syncing followed authors");
            saveAuthorList(followedAuthorsList, true, false);
        }
        if (followedCommunitiesList != null) {
            syncDataInterface.onProgressChange(42.2,"Syncing followed communities");
            saveCommunityList(followedCommunitiesList);
        }

        // Written stories go in as they are; favorites and followed stories are then merged by
        // story ID, so a story that is both favorite and followed becomes one entry with both
        // flags set.
        ArrayList<StoryBO> stories = new ArrayList<StoryBO>();

        syncDataInterface.onProgressChange(48.4,"Syncing user stories");
        if (writtenStoriesList !=null) {
            for (StoryBO storyBO : writtenStoriesList) {
                stories.add(storyBO);
            }
        }
        syncDataInterface.onProgressChange(54.6,"Syncing favorite stories");
        if (favoriteStoriesList !=null) {
            for (StoryBO storyBO : favoriteStoriesList) {
                stories = addFavoriteStoryToList(stories, storyBO);
            }
        }
        syncDataInterface.onProgressChange(60.0,"Downloading stories from server");
        if (followedStoriesList !=null) {
            for (StoryBO storyBO : followedStoriesList) {
                stories = addFollowedStoryToList(stories, storyBO);
            }
        }
        // Matches the last reported value, so story increments run from 60 toward 100.
        progress = 60;
        saveUserStoriesList(context, stories);
        // A sync that lost the network has already reported its failure, and reports nothing more.
        if (cancelled) {
            return;
        }
        // Downloads finish asynchronously; if any are still pending, success is deferred until
        // onDownloadFinish brings the count to zero.
        if (downloadInProgressCount > 0) {
            waiting = true;
        }else {
            syncDataInterface.onSyncSuccess();
        }
    }

    /**
     * Flags the first entry with the same story ID as favorite, or appends the incoming story
     * flagged as favorite; the list passed in is changed and returned.
     */
    private ArrayList<StoryBO> addFavoriteStoryToList(ArrayList<StoryBO> list,
            StoryBO storyBO) {
        for (int i=0; i<list.size(); i++){
            StoryBO story = list.get(i);
            if(story.getStoryId().equals(storyBO.getStoryId())){
                story.setFavorite(true);
                list.set(i,story);
                return list;
            }
        }
        storyBO.setFavorite(true);
        list.add(storyBO);
        return list;
    }

    /**
     * Same merge as addFavoriteStoryToList, setting the followed flag; a story already present
     * keeps its favorite flag.
     */
    private ArrayList<StoryBO> addFollowedStoryToList(ArrayList<StoryBO> list,
            StoryBO storyBO) {
        for (int i=0; i<list.size(); i++){
            StoryBO story = list.get(i);
            if(story.getStoryId().equals(storyBO.getStoryId())){
                story.setFollowed(true);
                list.set(i,story);
                return list;
            }
        }
        storyBO.setFollowed(true);
        list.add(storyBO);
        return list;
    }

    /**
     * Every stored story and author is unflagged and saved one by one, and all communities are
     * deleted.
     */
    public void resetUserFavoriteData() {
        DBHandler dbHandler = DBHandler.getInstance();

        // Reset all stories
        ArrayList<StoryBO> storyList = (ArrayList<StoryBO>) dbHandler.getStoriesList();
        for (StoryBO storyBO : storyList) {
            storyBO.setFavorite(false);
            storyBO.setFollowed(false);
            storyBO.save();
        }

        // Reset all authors
        ArrayList<AuthorBO> authorList = (ArrayList<AuthorBO>) dbHandler.getAuthorsList();
        for (AuthorBO authorBO : authorList) {
            authorBO.setFavorite(false);
            authorBO.setFollowed(false);
            authorBO.save();
        }

        // Delete all communities
        dbHandler.deleteAllCommunities();
    }

    /**
     * For each story the stored copy is merged and saved, then a download is started if the story
     * has no author or no first chapter file; otherwise it counts as done at once and its details
     * are refetched. A lost connection stops the loop at the current story.
     */
    public void saveUserStoriesList(Context context, ArrayList<StoryBO> listStory) {
        storiesPending = listStory.size();
        // Example: 8 stories give 40 / 8 = 5.0; 3 stories give 13.333…, rounded via 1333 / 100 to
        // 13.33, so three steps take 60 to 99.99.
        increment =  40/ ((double)listStory.size());
        increment  = Math.round(increment*100);
        increment  = increment/100;
        totalStories = listStory.size();
        BookDownloadManager downloadManager = BookDownloadManager.getInstance();
        int counter = 0;
        for (StoryBO storyBO : listStory) {
            try {
                // When no stored copy exists, the incoming object itself is merged and saved.
                StoryBO oldStory = DBHandler.getInstance()
                        .searchStory(storyBO.getStoryId());

                if (oldStory == null) {
                    oldStory = storyBO;
                }

                Log.i("saveUserStoriesList", "Favorite "+storyBO.isFavorite());
                Log.i("saveUserStoriesList", "Followed "+storyBO.isFollowed());

                // A follow or favorite flag already set on the stored story is kept. Otherwise it
                // takes the incoming value.
                if (!oldStory.isFollowed()) {
                    oldStory.setFollowed(storyBO.isFollowed());
                }
                if (!oldStory.isFavorite()) {
                    oldStory.setFavorite(storyBO.isFavorite());
                }
               
                DBHandler.getInstance().saveStory(oldStory);
                // The counter is raised before the request so that the matching onDownloadFinish
                // brings it back down.
                if (oldStory == null || oldStory.getAuthorBO() == null || !isStoryAlreadyDownloaded(oldStory.getStoryId())) {
                    downloadInProgressCount++;
                    if (CodeUtils.isNetworkConnected(context)) {
                        downloadManager.downloadStory(context, storyBO.getStoryId(), this);
                    }else {
                        // Without a network the sync stops: queued downloads are cancelled, the
                        // caller is told it failed and the remaining stories are left.
                        cancelled = true;
                        downloadManager.cancelAllDownload();
                        syncDataInterface.onSyncFailure();
                        break;
                    }
                } else {
                    // This story is already on disk, so it counts toward progress immediately
                    // rather than through a download callback.
                    counter++;

                    progress += increment;
                    if(progress >100){
                        progress=100.0;
                    }
                    storiesPending--;
                    syncDataInterface.onProgressChange(progress,
                            "Downloading stories ("+counter+" out of "+listStory.size()+")");
                    // The story page URL is the base URL followed by "s/" and the story ID.
                    String url = Constants.FAN_FIC_BASE_URL + "s/" + oldStory.getStoryId();
                    if (CodeUtils.isNetworkConnected(context)) {
                        Object response = JSManager.call(context, "executeHTTPRequest", new Object[] { url });
                        FFParser parser = new FFParser();
                        // Parsing yields a new story object, so the stored follow and favorite
                        // state is lost unless set again below.
                        oldStory = parser.parseStoryDetails(context, ((NativeJavaObject) response).unwrap().toString());
                        // Here the incoming flags are applied as they are, unlike the keep-if-set
                        // rule used before the first save.
                        oldStory.setFollowed(storyBO.isFollowed());
                        oldStory.setFavorite(storyBO.isFavorite());
                        DBHandler.getInstance().saveStory(oldStory);
                    }else {
                        cancelled = true;
                        downloadManager.cancelAllDownload();
                        syncDataInterface.onSyncFailure();
                        break;
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the stored author when found, otherwise the incoming one. Flags are only ever set to
     * true, and each flag set subscribes to the channel "author_" plus the remote ID, so an author
     * both followed and favorite is subscribed twice. The written-stories count is taken from the
     * incoming author only when the stored one is 0.
     */
    public void saveAuthorList(ArrayList<AuthorBO> list, boolean flagFollowed,
                               boolean flagFavorite){
        DBHandler dbHandler = DBHandler.getInstance();
        for (AuthorBO authorBO : list) {
            AuthorBO storedAuthor = dbHandler.searchAuthor(authorBO);
            if(storedAuthor == null){
                storedAuthor = authorBO;
            }
            if(flagFollowed){
                storedAuthor.setFollowed(true);
                subscribeToChanel("author", authorBO.getRemoteId());
            }
            if(flagFavorite){
                storedAuthor.setFavorite(true);
                subscribeToChanel("author", authorBO.getRemoteId());
            }
            if(storedAuthor.getStoriesWrittenCount() == 0){
                storedAuthor.setStoriesWrittenCount(authorBO.getStoriesWrittenCount());
            }
            storedAuthor.save();
        }
    }

    /**
     * Only communities not found in the database are saved, marked as followed; ones already
     * stored are left unchanged.
     */
    public void saveCommunityList(ArrayList<CommunityBO> list){
        DBHandler dbHandler = DBHandler.getInstance();
        for (CommunityBO communityBO : list) {
            CommunityBO storedCommunity = dbHandler.searchCommunity(communityBO);
            if (storedCommunity == null) {
                communityBO.setFollowed(true);
                communityBO.save();
            }
        }
    }

    /**
     * Filters stored stories on the favorite flag, then orders them with sortList.
     */
    public List<StoryBO> getFavoriteStoriesList(int sort){

        List<StoryBO> listStories  = DBHandler.getInstance().getStoriesList();
        List<StoryBO> resultList = new ArrayList<StoryBO>();
        for (StoryBO storyBO : listStories) {
            if(storyBO.isFavorite()){
                resultList.add(storyBO);
            }
        }
        return sortList((ArrayList<StoryBO>)resultList, sort);
    }

    /**
     *
     * @param resultList
     * @param sort 0 = Reading Date, 1 = Title , 2 = Publish, 3 = Updated
     * @return
     */
    private ArrayList<StoryBO> sortList(ArrayList<StoryBO> resultList, int sort) {
        switch (sort){
            case 0 : resultList = CodeUtils.sortByReadingDate(resultList);
                break;

            case 1 : resultList = CodeUtils.sortStoriesByTitle(resultList);
                break;

            case 2 : resultList = CodeUtils.sortStoryByPublishDate(resultList);
                break;

            case 3 : resultList = CodeUtils.sortStoryByUpdatedDate(resultList);
                break;
        }
        return resultList;
    }

    /**
     * Same filtering as getFavoriteStoriesList, using the followed flag.
     */
    public List<StoryBO> getFollowedStoriesList(int sort){
        List<StoryBO> listStories  = DBHandler.getInstance().getStoriesList();
        List<StoryBO> resultList = new ArrayList<StoryBO>();
        for (StoryBO storyBO : listStories) {
            if(storyBO.isFollowed()){
                resultList.add(storyBO);
                Log.i("Followed ", "Followed");
            }
        }
        return sortList((ArrayList<StoryBO>)resultList, sort);
    }

    /**
     * A story counts as written when its author's remote ID equals that of Constants.userBO;
     * stories without an author are skipped.
     */
    public List<StoryBO> getWrittenStoriesList(int sort){
        List<StoryBO> listStories  = DBHandler.getInstance().getStoriesList();
        List<StoryBO> resultList = new ArrayList<StoryBO>();
        for (StoryBO storyBO : listStories) {
            if(storyBO.getAuthorBO() != null && storyBO.getAuthorBO().getRemoteId().equals(Constants.userBO.getRemoteId())){
                resultList.add(storyBO);
            }
        }

        return sortList((ArrayList<StoryBO>)resultList, sort);
    }

    public List<AuthorBO> getFavoriteAuthorsList(){
        List<AuthorBO> listAuthors  = DBHandler.getInstance().getAuthorsList();
        List<AuthorBO> resultList = new ArrayList<AuthorBO>();
        for (AuthorBO authorBO : listAuthors) {
            if(authorBO.isFavorite()){
                resultList.add(authorBO);
            }
        }
        return resultList;
    }

    public List<AuthorBO> getFollowedAuthorsList(){
        List<AuthorBO> listAuthors  = DBHandler.getInstance().getAuthorsList();
        List<AuthorBO> resultList = new ArrayList<AuthorBO>();
        for (AuthorBO authorBO : listAuthors) {
            if(authorBO.isFollowed()){
                resultList.add(authorBO);
            }
        }
        return resultList;
    }

    /**
     * Order 0 sorts by title and 1 by publish date; any other value, or a date parse failure,
     * leaves the list in database order.
     */
    public List<CommunityBO> getFollowedCommunitiesList(int order){
        List<CommunityBO> listCommunities  = DBHandler.getInstance().getCommunitiesList();
        List<CommunityBO> result = new ArrayList<CommunityBO>();
        for (CommunityBO communityBO : listCommunities) {
            if(communityBO.isFollowed()){
                result.add(communityBO);
            }
        }
        if (order == 0) {
            //Sort by title
            result = CodeUtils.sortCommunityByTitle((ArrayList<CommunityBO>)result);
        } else if (order == 1) {
            //Sort by publish date
            try {
                result = CodeUtils.sortCommunityByPublishDate(result);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onDownloadStart(StoryBO storyBO) {

    }

    @Override
    public void onDownloadFinish(StoryBO storyBO) {
        // Each finished download is counted off, whether or not the story is still wanted.
        downloadInProgressCount--;
        // Success is reported only once: waiting is cleared right after, and it is set only after
        // saveUserFavoriteData has started every download.
        if (waiting && downloadInProgressCount == 0) {
            syncDataInterface.onSyncSuccess();
            waiting = false;
        }
        // Progress advances only while other downloads remain, so the final download does not send
        // a message; success follows instead if the sync is waiting.
        if(downloadInProgressCount>0) {

            progress += increment;
            if(progress >100){
                progress=100.0;
            }
            storiesPending--;
            // After a cancellation the counters still change but nothing more is reported to the
            // caller.
            if(!cancelled) {
                syncDataInterface.onProgressChange(progress,
                        "Downloading stories (" + (totalStories - storiesPending) + " out of " +totalStories+ ")");
            }
        }
    }

    @Override
    public void onProgressChange(int progress) {

    }

    /**
     * Channel names join type and ID with an underscore, such as "author_42"; the outcome is only
     * logged.
     */
    public static void subscribeToChanel(String type, String id){
        ParsePush.subscribeInBackground(type+"_"+id,new SaveCallback() {

            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push",
                            "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }

    /**
     * Builds the channel name the same way as subscribeToChanel and only logs the outcome.
     */
    public static void unSubscribeToChanel(String type, String id){
        ParsePush.unsubscribeInBackground(type+"_"+id,new SaveCallback() {

            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push",
                            "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }

    /**
     * Returns stored stories marked as already read.
     */
    public List<StoryBO> getReadingList(){
        List<StoryBO> listStories  = DBHandler.getInstance().getStoriesList();
        List<StoryBO> resultList = new ArrayList<StoryBO>();
        for (StoryBO storyBO : listStories) {
            if(storyBO.isAlreadyRead()){
                resultList.add(storyBO);
            }
        }
        CodeUtils.sortByReadingDate(resultList);
        return resultList;

    }

    /**
     * Checks for the file at the storage location named by the story ID plus "_1.html".
     */
    private boolean isStoryAlreadyDownloaded(String storyId) {
        // The story counts as downloaded when its first chapter file exists
        String path = Constants.STORAGE_LOCATION + "/" + storyId + "_1.html";
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }


}
