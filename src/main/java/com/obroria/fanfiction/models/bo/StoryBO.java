package com.obroria.fanfiction.models.bo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obroria.fanfiction.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class defines the structure of story.
 */
@Table(name = "StoryBO")
public class StoryBO extends Model implements Serializable, Comparable<StoryBO> {

    //this holds the title of story.
    @Column(name = "title")
    private String title = "";

    //holds the story description
    @Column(name = "description")
    private String description = "";

    //this holds the story details.
    @Column(name = "details")
    private String details = "";

    // this is story's unique remote identifier.
    @Column(name = "storyId")
    private String storyId = "";

    // this holds the author id of this story.
    @Column(name = "authorId")
    private String authorId = "";

    // this field holds info weather story is crossover or not.
    @Column(name = "isCrossover")
    private boolean isCrossover;

    // this holds the number of chapters in story.
    @Column(name = "chapterCount")
    private int chapterCount;

    // holds the date when story is recently updated.
    @Column(name = "updatedDate")
    private long updatedDate = 0;

    //this contains the image URL of story.
    @Column(name = "coverURL")
    private String coverURL = "";

    //this holds the information related to author of this story.
    @Column(name = "authorBO")
    private AuthorBO authorBO = new AuthorBO();

    // story summary, if available
    @Column(name = "summary")
    private String summary = "";

    //this field is used to hold true when user set story as his favorite story.
    @Column(name = "isFavorite")
    private boolean isFavorite;

    /**
     * Stored in its own column, independent of isFavorite and isAlreadyRead, so a story can be in
     * any combination of these lists.
     */
    @Column(name = "isFollowed")
    private boolean isFollowed;

    @Column(name = "isAlreadyRead")
    private boolean isAlreadyRead;

    // this field holds the position in the chapter where user left reading the story.
    @Column(name = "lastReadingPosition")
    private float lastReadingPosition;

    // this field holds the last read chapter.
    @Column(name = "lastReadingChapter")
    private int lastReadingChapter;

    //this field holds the date when user read the story
    @Column(name = "readingDate")
    private long readingDate = Constants.INVALID__DEFAULT_DATE.getTime();

    // this field holds the publish date of story.
    @Column(name = "publishDate")
    private long publishDate = Constants.INVALID__DEFAULT_DATE.getTime();

    // hold the date when story is added to appDataBase.
    @Column(name = "dateAdded")
    private Date dateAdded = Calendar.getInstance().getTime();


    // this chapters information for story
    @Column(name = "chaptersInfo")
    private ArrayList<ChapterBO> chaptersInfo = new ArrayList<>();

    /**
     * Until set, this holds the time of Constants.INVALID__DEFAULT_DATE, the same default
     * readingDate uses. updatedDate starts at 0 instead.
     */
    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * Gets you the date when this story is added in app database.
     *
     * @return dateAdded
     */
    public Date getDateAdded() {
        // The default is the time this object was constructed, not the time it was saved to the
        // database.
        return dateAdded;
    }

    /**
     * sets the date when this story is added in app DB.
     *
     * @param dateAdded
     */
    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * This method returns the chapters count of this story.
     *
     * @return
     */
    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * This method sets the chapters count of this story,
     *
     * @param chapterCount
     */
    public void setChapterCount(int chapterCount) {
        // This does not touch chaptersInfo, so the count and the list can differ until
        // setChaptersInfo runs again.
        this.chapterCount = chapterCount;
    }

    /**
     * Get the update date of this story
     *
     * @return updated date.
     */
    public long getUpdatedDate() {
        return updatedDate;
    }

    /**
     * sets the update date of this story
     *
     * @param updatedDate
     */
    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }


    /**
     * This method returns the author info of this story.
     *
     * @return
     */
    public AuthorBO getAuthorBO() {
        // Never null unless setAuthorBO is given null, because the field starts with an empty
        // AuthorBO.
        return authorBO;
    }

    /**
     * This method sets te information related to author of this story.
     *
     * @param authorBO
     */
    public void setAuthorBO(AuthorBO authorBO) {
        // Replaces only the author object; the separate authorId field is not changed here.
        this.authorBO = authorBO;
    }

    /**
     * This method returns the story summary if any.
     *
     * @return summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * This method sets the summary of this story.
     *
     * @param summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * This method checks is story is in favorite list or not.
     *
     * @return isFavorite
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * This methods adds to removes story from favorites.
     *
     * @param isFavorite
     */
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * This method checks is story is followed by user.
     *
     * @return isFollowed
     */
    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * This methods adds or removes story from followed list.
     *
     * @param isFollowed
     */
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }


    /**
     * This method checks is story is already read by user.
     *
     * @return isAlreadyRead
     */
    public boolean isAlreadyRead() {
        return isAlreadyRead;
    }

    /**
     * This methods adds story in already read's list.
     *
     * @param isAlreadyRead
     */
    public void setAlreadyRead(boolean isAlreadyRead) {
        this.isAlreadyRead = isAlreadyRead;
    }

    /**
     * This method gets the last read chapter.
     *
     * @return lastReadingChapter
     */
    public int getLastReadingChapter() {
        return lastReadingChapter;
    }

    /**
     * sets the chapter at which user last read this story.
     *
     * @param lastReadingChapter
     */
    public void setLastReadingChapter(int lastReadingChapter) {
        // No range check is made against chapterCount or the size of chaptersInfo.
        this.lastReadingChapter = lastReadingChapter;
    }

    /**
     * This method gives us the last position of chapter where user left the reading.
     *
     * @return
     */
    public float getLastReadingPosition() {
        return lastReadingPosition;
    }

    /**
     * This method sets the last position of chapter where user left the reading.
     *
     * @param lastReadingPosition
     */
    public void setLastReadingPosition(float lastReadingPosition) {
        // Stored as given, with no range check.
        this.lastReadingPosition = lastReadingPosition;
    }

    /**
     * This method gives you the date when user read the story.
     *
     * @return readingDate
     */
    public long getReadingDate() {
        return readingDate;
    }

    /**
     * This method sets the date when user read the story.
     *
     * @param readingDate
     */
    public void setReadingDate(long readingDate) {
        this.readingDate = readingDate;
    }

    /**
     * Returns the held list itself, and adding chapters to it does not update chapterCount.
     */
    public ArrayList<ChapterBO> getChaptersInfo() {
        return chaptersInfo;
    }

    //set chapters count and chapters info
    public void setChaptersInfo(ArrayList<ChapterBO> chaptersInfo) {
        // A null list throws NullPointerException at size(), after the field has already been
        // replaced.
        this.chaptersInfo = chaptersInfo;
        // Overwrites any value from setChapterCount. For example, 3 chapters give 3 and an empty
        // list gives 1. A later setChapterCount call wins over this value.
        this.chapterCount = chaptersInfo.size();
        if (chapterCount == 0) {
            //a story always counts at least one chapter
            chapterCount = 1;
        }
    }

    /**
     * This method returns the title of this story.
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * This method sets the title of this story.
     *
     * @param title
     */
    public void setTitle(String title) {
        // compareTo calls toLowerCase on the title, so it must be non-null when stories are
        // sorted.
        this.title = title;
    }

    /**
     * This method returns the story's description
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * This methods sets description of the story.
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * This method gets you story's details.
     *
     * @return
     */
    public String getDetails() {
        return details;
    }

    /**
     * This methods sets the story details.
     *
     * @param details
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * This methods returns the unique identifier of story
     *
     * @return
     */
    public String getStoryId() {
        return storyId;
    }

    /**
     * This methods set the unique identifier of this story.
     *
     * @param storyId
     */
    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * This method returns you does this story is crossover or not.
     *
     * @return isCrossover
     */
    public boolean isCrossover() {
        return isCrossover;
    }

    /**
     * This method sets is this story a crossover.
     *
     * @param isCrossover
     */
    public void setCrossover(boolean isCrossover) {
        this.isCrossover = isCrossover;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and a field may itself contain commas, so this text cannot
        // be split back into its fields.
        return title + "," +
                description + "," + authorId + "," +
                details + "," + storyId + "  ";
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    @Override
    public int compareTo(StoryBO another) {
        return this.getTitle().toLowerCase().compareTo(another.getTitle().toLowerCase());
    }
}
