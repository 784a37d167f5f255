package com.obroria.fanfiction.models.bo;

/**
 * This class handles the information of user.
 */
public class UserBO {

    //holds the unique name of this user on website.
    private String username;

    //holds the id in remote server.
    private String remoteId;

    //holds the user authorization cookie
    private String userCookies;

    //holds the number of stories written by this user
    private long storiesCount;

    //holds the image url of this user.
    private String imageUrl;

    public UserBO() {
        username = "";
        remoteId = "";
        userCookies = "";
        storiesCount = 0;
        imageUrl = "";
    }

    /**
     * This method gets the name of this user.
     *
     * @return name
     */
    public String getUsername() {
        return username;
    }

    /**sets the name of the user.
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * this method gives you the remote ID set by server.
     * @return remote Id
     */
    public String getRemoteId() {
        return remoteId;
    }

    /**
     * sets the remote id
     * @param remoteId
     */
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * gets the user cookie after logging in
     * @return
     */
    public String getUserCookies() {
        return userCookies;
    }

    /**
     * sets the user cookie
     * @param userCookies
     */
    public void setUserCookies(String userCookies) {
        // Stored as given, with no null check.
        this.userCookies = userCookies;
    }

    /**
     * get stories count of this user
     * @return count of user stories
     */
    public long getStoriesCount() {
        return storiesCount;
    }

    /**
     * sets user stories
     * @param storiesCount
     */
    public void setStoriesCount(long storiesCount) {
        // This count is a long, while AuthorBO uses an int; no negative check is made.
        this.storiesCount = storiesCount;
    }

    /**
     * gets the image url of this user
     * @return
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * sets the image url
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
