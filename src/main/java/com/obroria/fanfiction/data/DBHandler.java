/*
 * Persists and loads stories, their chapters, authors and communities through ActiveAndroid
 * queries, reached through one lazily created shared instance. Rows are tied together by string
 * keys rather than object references: chapters by storyId and authors by remoteId, which
 * searchStory and getStoriesList use to reattach them after loading. Saving a story replaces its
 * chapters, updates or inserts its author and merges fresh fields into the stored row while
 * keeping its read, favourite and followed flags. saveStory subscribes to the story's channel
 * through UserBusiness, and deleteStory and manageStorySubScripting may unsubscribe from it.
 */
package com.obroria.fanfiction.data;

import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.models.bl.userbussiness.UserBusiness;
import com.obroria.fanfiction.models.bo.AuthorBO;
import com.obroria.fanfiction.models.bo.ChapterBO;
import com.obroria.fanfiction.models.bo.CommunityBO;
import com.obroria.fanfiction.models.bo.StoryBO;
import com.obroria.fanfiction.models.utils.CodeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DBHandler {

    private static DBHandler instance = null;
    /**
     * A private Constructor prevents any other
     * class from instantiating.
     */
    private DBHandler() {
    }

    /**
     * Static 'instance' method
     */
    public static DBHandler getInstance() {
        // The first call creates the instance and every later call returns that same object; the
        // class holds no other state.
        if (instance == null) {
            instance = new DBHandler();
        }
        return instance;
    }


    /**
     * Matches on remoteId only; when several rows share it, the first row the query returns wins,
     * and no match gives null.
     */
    public AuthorBO searchAuthor(AuthorBO authorBO) {
        List<AuthorBO> authorBOList = new Select().from(AuthorBO.class).where("remoteId=?", authorBO.getRemoteId()).execute();
        if (!(authorBOList.size() > 0))
            return null;
        return authorBOList.get(0);
    }

    public AuthorBO searchAuthor(String authorId) {
        List<AuthorBO> authorBOList = new Select().from(AuthorBO.class).where("remoteId=?", authorId).execute();
        if (!(authorBOList.size() > 0))
            return null;
        return authorBOList.get(0);
    }

    /**
     * Matches on communityID only, with the same first-row and null-on-empty rules as
     * searchAuthor.
     */
    public CommunityBO searchCommunity(CommunityBO communityBO) {
        List<CommunityBO> communityBOList = new Select().from(CommunityBO.class).where("communityID=?", communityBO.getCommunityID()).execute();
        if (!(communityBOList.size() > 0))
            return null;
        return communityBOList.get(0);
    }


    /**
     * Copies the fresh author's fields onto the stored row and saves it, so the row keeps its
     * database id. storiesWrittenCount is the exception: it is taken from the new author only
     * while the stored count is 0, e.g. stored 0 and new 12 gives 12, but stored 5 and new 12
     * keeps 5.
     */
    private AuthorBO updateAuthor(AuthorBO authorOld, AuthorBO authorNew) {

        authorOld.setRemoteId(authorNew.getRemoteId());
        authorOld.setTitle(authorNew.getTitle());
        authorOld.setDescription(authorNew.getDescription());
        authorOld.setAuthorDetails(authorNew.getAuthorDetails());
        authorOld.setAutoBioGraphy(authorNew.getAutoBioGraphy());
        authorOld.setCountry(authorNew.getCountry());
        authorOld.setCountryURL(authorNew.getCountryURL());
        authorOld.setStoriesWritten(authorNew.getStoriesWritten());
        if (authorOld.getStoriesWrittenCount() == 0) {
            authorOld.setStoriesWrittenCount(authorNew.getStoriesWrittenCount());
        }
        authorOld.setImageUrl(authorNew.getImageUrl());

        authorOld.save();
        return authorOld;
    }

    public void saveStory(StoryBO storyBO) {
        // Fetched before anything is written, so the stored row (and its flags) is still available
        // to merge into.
        StoryBO oldStory = searchStory(storyBO.getStoryId());

        // storyBO.getAuthorBO() must be non-null here, since searchAuthor reads its remote id.
        AuthorBO authorBO = searchAuthor(storyBO.getAuthorBO());
        // Old chapters are removed by storyId before the new ones are saved, so saving the same
        // story twice leaves one set of chapters, not two.
        deleteOldChapters(storyBO);

        for (ChapterBO chapterBO : storyBO.getChaptersInfo()) {
            chapterBO.save();
        }

        if (authorBO != null) {
            // Reuses the stored author row, so the story points at the existing record instead of
            // a second copy.
            authorBO = updateAuthor(authorBO, storyBO.getAuthorBO());
            storyBO.setAuthorBO(authorBO);

        } else {
            storyBO.getAuthorBO().save();
        }

        storyBO = CodeUtils.updateStoryReadingDate(storyBO);

        // For a new story the incoming object becomes the target, so mergeStory below copies it
        // onto itself and the save inserts it.
        if (oldStory == null) {
            oldStory = storyBO;
        }

        // Both dates are parsed from the details text; an update date of 0 means none was found
        // and the publish date is used instead. A ParseException only prints its trace and leaves
        // whichever dates were not yet set unchanged.
        try {
            long publishDate = CodeUtils.getPublishDateFromStoryDetail(storyBO.getDetails());
            long updatedDate = CodeUtils.getUpdatedDateFromStoryDetail(storyBO.getDetails());

            storyBO.setPublishDate(publishDate);
            if (updatedDate != 0) {
                storyBO.setUpdatedDate(updatedDate);
            } else {
                storyBO.setUpdatedDate(publishDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Runs after the dates are set so the stored row receives them.
        mergeStory(storyBO, oldStory);
        oldStory.save();

        // Runs on every save, for new and already stored stories alike, keyed by storyId.
        UserBusiness.subscribeToChanel("story", storyBO.getStoryId());

    }

    /**
     * Merging Story's values into oldStory instance which is already in the DB.
     * <p>
     * The state of the story should be maintained.
     */
    public void mergeStory(StoryBO newStory, StoryBO oldStory) {
        oldStory.setChaptersInfo(newStory.getChaptersInfo());
        oldStory.setTitle(newStory.getTitle());
        oldStory.setChapterCount(newStory.getChapterCount());
        oldStory.setCoverURL(newStory.getCoverURL());
        oldStory.setReadingDate(newStory.getReadingDate());
        oldStory.setCrossover(newStory.isCrossover());
        // An empty author id in fresh data never erases a known one; getAuthorId must not return
        // null here.
        if (!newStory.getAuthorId().isEmpty()) {
            oldStory.setAuthorId(newStory.getAuthorId());
        }
        oldStory.setDateAdded(newStory.getDateAdded());
        oldStory.setDescription(newStory.getDescription());
        oldStory.setSummary(newStory.getSummary());
        oldStory.setDateAdded(newStory.getDateAdded());
        oldStory.setDetails(newStory.getDetails());
        oldStory.setUpdatedDate(newStory.getUpdatedDate());
        oldStory.setPublishDate(newStory.getPublishDate());

        // The three flags are only ever raised by a merge: each takes the new value while the
        // stored one is false, so a stored true always survives.
        if (!oldStory.isAlreadyRead()) {
            oldStory.setAlreadyRead(newStory.isAlreadyRead());
        }
        if (!oldStory.isFavorite()) {
            oldStory.setFavorite(newStory.isFavorite());
        }
        if (!oldStory.isFollowed()) {
            oldStory.setFollowed(newStory.isFollowed());
        }
    }

    public void deleteStory(StoryBO storyBO, boolean isDeleteAction) {
        // Rows are removed when deletion is explicit, or when the story is neither favourite nor
        // followed and not written by the current user in Constants.userBO; otherwise it is kept
        // and only marked unread. Example: a followed story with isDeleteAction false stays stored
        // with alreadyRead false. On the implicit path getAuthorBO must be non-null.
        if (isDeleteAction || !(storyBO.isFavorite() || storyBO.isFollowed() || storyBO.getAuthorBO().getRemoteId().equals(Constants.userBO.getRemoteId()))) {
            // Chapters are removed first, matched on storyId as a string; the author row stays in
            // its table and is only detached from this object.
            new Delete().from(ChapterBO.class).where("storyId=?", storyBO.getStoryId().toString()).execute();
            storyBO.setAuthorBO(null);
            new Delete().from(StoryBO.class).where("storyId=?", storyBO.getStoryId().toString()).execute();
            // Only the implicit path unsubscribes; an explicit delete leaves the channel
            // subscription as it was.
            if (!isDeleteAction) {
                UserBusiness.unSubscribeToChanel("story", storyBO.getStoryId());
            }
        } else {
            storyBO.setAlreadyRead(false);
            storyBO.save();
        }
    }

    public void deleteOldChapters(StoryBO storyBO) {
        new Delete().from(ChapterBO.class).where("storyId=?", storyBO.getStoryId().toString()).execute();
    }

    public void deleteAllCommunities() {
        // Removes every community row, with no condition.
        new Delete().from(CommunityBO.class).execute();
    }

    /**
     * Assembles a full story: the first row with this storyId, then its chapters by storyId and
     * its author by authorId. With no matching row it returns null without the later queries; with
     * no matching author row, authorBO is simply not set.
     */
    public StoryBO searchStory(String storyId) {
        StoryBO storyBO = null;
        List<StoryBO> listStories = new Select()
                .from(StoryBO.class)
                .where("storyId=?", storyId).execute();


        if (listStories.size() > 0) {
            storyBO = listStories.get(0);
            List<ChapterBO> chapterList = new Select()
                    .from(ChapterBO.class)
                    .where("storyId=?", storyId).execute();
            storyBO.setChaptersInfo(new ArrayList<>(chapterList));

            List<AuthorBO> authorList = new Select()
                    .from(AuthorBO.class)
                    .where("remoteId=?", storyBO.getAuthorId()).execute();

            if (authorList.size() > 0) {
                storyBO.setAuthorBO(authorList.get(0));
            }
            // Details are cleaned on every load, so callers see them without a leading U+FFFC.
            removeCharactersFromDetails(storyBO);
        }

        return storyBO;
    }

    public List<AuthorBO> getAuthorsList() {
        return new Select()
                .from(AuthorBO.class)
                .execute();
    }

    public List<CommunityBO> getCommunitiesList() {
        return new Select()
                .from(CommunityBO.class)
                .execute();
    }

    /**
     * Loads every story, attaches its author by authorId, and keeps only those isValidStory
     * accepts, so stories without an author row or title are left out.
     */
    public List<StoryBO> getStoriesList() {
        List<StoryBO> listStories = new Select()
                .from(StoryBO.class)
                .execute();

        List<StoryBO> resultList = new ArrayList<>();

        for (StoryBO storyBO : listStories) {
            List<AuthorBO> authorList = new Select()
                    .from(AuthorBO.class)
                    .where("remoteId=?", storyBO.getAuthorId()).execute();

            if (authorList.size() > 0) {
                storyBO.setAuthorBO(authorList.get(0));
            }

            if (isValidStory(storyBO))
                resultList.add(storyBO);
        }


        // Orders by reading date, with the story that compareDates ranks greatest first: for each
        // i, any j whose date compares lower than the one now at i is swapped with it, and a then
        // refers to the swapped-in element. Trace with dates 1, 3, 2: i=1 swaps with j=0 to give
        // 3, 1, 2, then i=2 swaps with j=1 to give 3, 2, 1.
        for (int i = 0; i < resultList.size(); i++) {
            StoryBO a = resultList.get(i);
            for (int j = 0; j < resultList.size(); j++) {
                StoryBO b = resultList.get(j);
                if (CodeUtils.compareDates(a.getReadingDate(), b.getReadingDate()) > 0) {
                    StoryBO temp = a;
                    a = b;
                    b = temp;
                    resultList.set(i, a);
                    resultList.set(j, b);
                }
            }
        }

        return resultList;
    }

    private void removeCharactersFromDetails(StoryBO storyBO) {
        if (storyBO.getDetails() != null && !storyBO.getDetails().isEmpty()) {
            // When details begin with U+FFFC, the first two characters are dropped, that one and
            // the one after it; null or empty details are left alone.
            if (("" + storyBO.getDetails().charAt(0)).equals("\uFFFC")) {
                storyBO.setDetails(storyBO.getDetails().substring(2));
            }
        }
    }

    public void updateStoryReadingDate(StoryBO storyBO) {
        // Changes only this column on rows with this storyId, without loading the model; the value
        // is concatenated into the SET text while storyId is bound as a parameter, and nothing is
        // inserted if no row matches.
        new Update(StoryBO.class).set("readingDate" + " = " + storyBO.getReadingDate())
                .where("storyId = ?", storyBO.getStoryId()).execute();
    }

    public void updateStoryLastReadChapter(StoryBO storyBO) {
        new Update(StoryBO.class).set("lastReadingChapter" + " = " + storyBO.getLastReadingChapter())
                .where("storyId = ?", storyBO.getStoryId()).execute();
    }

    public void updateStoryLastReadingPosition(StoryBO storyBO) {
        new Update(StoryBO.class).set("lastReadingPosition" + " = " + storyBO.getLastReadingPosition())
                .where("storyId = ?", storyBO.getStoryId()).execute();
    }

    /**
     * Changes only the favourite flag on the stored row and keeps its other fields; a story not
     * yet stored is saved as given.
     */
    public void updateStoryFavoriteStatus(StoryBO storyBO) {
        StoryBO oldStory = searchStory(storyBO.getStoryId());
        if (oldStory == null)
            oldStory = storyBO;

        oldStory.setFavorite(storyBO.isFavorite());
        oldStory.save();
    }

    public boolean isValidStory(StoryBO storyBO) {
        // Valid means non-null, with an attached author and a non-empty title.
        return storyBO != null && storyBO.getAuthorBO() != null && storyBO.getTitle() != null && !storyBO.getTitle().isEmpty();
    }

    /**
     * Saving depends on the incoming story passing isValidStory, although it is oldStory that is
     * saved; any exception from lookup or save is logged and not rethrown.
     */
    public void setStoryAlreadyRead(StoryBO storyBO, boolean isAlReadyRead) {
        try {
            StoryBO oldStory = searchStory(storyBO.getStoryId());
            if (oldStory == null)
                oldStory = storyBO;

            oldStory.setAlreadyRead(isAlReadyRead);
            if (isValidStory(storyBO))
                oldStory.save();
        } catch (SQLiteConstraintException e) {
            Log.i("SQLiteException", e.getMessage());
        } catch (Exception e) {
            Log.i("SQLiteException", e.getMessage());
        }

    }

    public void manageStorySubScripting(StoryBO storyBO) {
        // Unsubscribes only when all three flags are false; otherwise it does nothing, and it
        // never subscribes.
        if (!storyBO.isFollowed() && !storyBO.isFavorite() && !storyBO.isAlreadyRead()) {
            UserBusiness.unSubscribeToChanel("story", storyBO.getStoryId());

        }
    }

    public void updateStoryToAlreadyRead() {
        // Only stories getStoriesList returns as valid are marked.
        List<StoryBO> listStories = getStoriesList();
        for (StoryBO storyBO : listStories) {
            storyBO.setAlreadyRead(true);
            storyBO.save();
        }
    }
}
