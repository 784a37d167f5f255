package com.obroria.fanfiction.models.bo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * This class holds the information related to story chapter.
 */
@Table(name = "ChapterBO")
public class ChapterBO extends Model implements Serializable {

    //this holds the unique Id of this chapter.
    @Column(name = "chapterId")
    private String chapterId = "";

    //this holds the title of this chapter
    @Column(name = "chapterTitle")
    private String chapterTitle = "";

    //this holds the story id to which this chapter belongs to.
    @Column(name = "storyId")
    private String storyId = "";

    /**
     * This constructor creates an instance of class without specializing the parameters.
     */
    public ChapterBO() {

    }

    /**
     * This constructor creates a new instance of chapter information.
     *
     * @param chapterId
     * @param chapterTitle
     */
    public ChapterBO(String chapterId, String chapterTitle) {
        // This constructor does not set storyId, which stays "" until setStoryId is called.
        this.chapterId = chapterId;
        // Null arguments are stored as given here, unlike in setStoryId.
        this.chapterTitle = chapterTitle;
    }


    /**
     * get the story id to which this chapter belongs to.
     *
     * @return storyId.
     */
    public String getStoryId() {
        return storyId;
    }

    /**
     * sets story id that owns this chapter.
     *
     * @param storyId
     */
    public void setStoryId(String storyId) {
        // A null storyId is ignored and the previous value is kept, so getStoryId never returns
        // null.
        if (storyId != null) {
            this.storyId = storyId;
        }
    }

    /**
     * gets the chapter id
     *
     * @return chapter unique id
     */
    public String getChapterId() {
        return chapterId;
    }

    /**
     * sets the unique id of chapter
     *
     * @param chapterId
     */
    public void setChapterId(String chapterId) {
        // Accepts null, so getChapterId can return null after this call despite the "" default.
        this.chapterId = chapterId;
    }

    /**
     * gets the title of this chapter
     *
     * @return chapter title
     */
    public String getChapterTitle() {
        return chapterTitle;
    }

    /**
     * sets the title of this chapter.
     *
     * @param chapterTitle
     */
    public void setChapterTitle(String chapterTitle) {
        // Accepts null, so getChapterTitle can return null after this call.
        this.chapterTitle = chapterTitle;
    }
}
