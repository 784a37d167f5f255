package com.obroria.fanfiction.models.bo;

/**
 * This class holds one review of a story.
 */
public class ReviewBO {

    // id of the story reviewed
    private String storyId = "";

    // name of the reviewer
    private String authorName = "";

    // date the review was posted
    private String date = "";

    // chapter the review is about
    private String chapter = "";

    // image url of the reviewer
    private String imageUrl = "";

    // review text
    private String message = "";

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
