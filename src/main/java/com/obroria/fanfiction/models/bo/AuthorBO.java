package com.obroria.fanfiction.models.bo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class holds author information
 */
@Table(name = "AuthorBO")
public class AuthorBO extends Model implements Serializable {

    /**
     * Starts as "" and setRemoteId ignores null, so this field is never null.
     */
    @Column(name = "remoteId")
    private String remoteId = "";

    /**
     * Has no default, so getTitle returns null until setTitle receives a non-null value.
     */
    @Column(name = "title")
    private String title;


    @Column(name = "imageUrl")
    private String imageUrl = "";

    // author written stories
    @Column(name = "storiesWritten")
    private String[] storiesWritten = new String[0];

    // author's favorite stories list
    @Column(name = "favoriteStories")
    private String[] favoriteStories = new String[0];

    // author's favorite authors list
    @Column(name = "favoriteAuthors")
    private String[] favoriteAuthors = new String[0];

    /**
     * Like title, country is null until first set, and a later null argument never clears it.
     */
    @Column(name = "country")
    private String country;

    @Column(name = "authorDetails")
    private String authorDetails = "";

    @Column(name = "countryURL")
    private String countryURL = "";

    @Column(name = "autoBioGraphy")
    private String autoBioGraphy = "";


    @Column(name = "description")
    private String description = "";

    //to know either this author is in the favorite's list or not
    @Column(name = "isFavorite")
    private boolean isFavorite;

    //to know either this author is already read or not
    @Column(name = "isAlreadyRead")
    private boolean isAlreadyRead;

    // to know either this author on followed list of user.
    @Column(name = "isFollowed")
    private boolean isFollowed;

    // number of stories written by this author
    @Column(name = "storiesWrittenCount")
    private int storiesWrittenCount;

    private Date joiningDate;
    private Date updateDate;


    /**
     * These lists start as null, not empty, so callers must check for null before iterating.
     */
    private ArrayList<StoryBO> listStoriesWritten = null;

    private ArrayList<StoryBO> listFavoriteStories = null;
    private ArrayList<AuthorBO> listFavoriteAuthors = null;


    public ArrayList<StoryBO> getListFavoriteStories() {
        return listFavoriteStories;
    }

    public void setListFavoriteStories(ArrayList<StoryBO> listFavoriteStories) {
        this.listFavoriteStories = listFavoriteStories;
    }

    public ArrayList<AuthorBO> getListFavoriteAuthors() {
        return listFavoriteAuthors;
    }

    public void setListFavoriteAuthors(ArrayList<AuthorBO> listFavoriteAuthors) {
        this.listFavoriteAuthors = listFavoriteAuthors;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in this author.
     */
    public ArrayList<StoryBO> getListStoriesWritten() {
        return listStoriesWritten;
    }

    public void setListStoriesWritten(ArrayList<StoryBO> listStoriesWritten) {
        this.listStoriesWritten = listStoriesWritten;
    }


    /**
     * This method returns the author's country
     *
     * @return
     */
    public String getCountry() {
        return country;
    }

    /**
     * This method sets the country of author
     *
     * @param country
     */
    public void setCountry(String country) {
        // A null argument keeps the previous value instead of clearing it. The other guarded
        // setters in this class follow the same rule.
        if (country != null) {
            this.country = country;
        }
    }

    /**
     * This method returns author's title
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * This method sets the title of this author
     *
     * @param title
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    /**
     * This method returns author's id
     *
     * @return
     */
    public String getRemoteId() {
        return remoteId;
    }

    /**
     * Sets the id of the author
     *
     * @param remoteId
     */
    public void setRemoteId(String remoteId) {
        if (remoteId != null) {
            this.remoteId = remoteId;
        }
    }

    /**
     * Gets image url of author
     *
     * @return
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets image url of author if exists.
     *
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        if (imageUrl != null) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this author.
     */
    public String[] getStoriesWritten() {
        return storiesWritten;
    }

    /**
     * Null is ignored, so the field always keeps at least the empty array it starts with.
     */
    public void setStoriesWritten(String[] storiesWritten) {
        if (storiesWritten != null) {
            this.storiesWritten = storiesWritten;
        }
    }

    public String[] getFavoriteStories() {
        return favoriteStories;
    }

    public void setFavoriteStories(String[] favoriteStories) {
        if (favoriteStories != null) {
            this.favoriteStories = favoriteStories;
        }
    }

    public String[] getFavoriteAuthors() {
        return favoriteAuthors;
    }

    public void setFavoriteAuthors(String[] favoriteAuthors) {
        if (favoriteAuthors != null) {
            this.favoriteAuthors = favoriteAuthors;
        }
    }

    /**
     * This method returns all information related to this author's profile
     *
     * @return
     */
    public String getAuthorDetails() {
        return authorDetails;
    }

    /**
     * This method sets information related to this author's profile
     *
     * @param authorDetails
     */
    public void setAuthorDetails(String authorDetails) {
        if (authorDetails != null) {
            this.authorDetails = authorDetails;
        }
    }

    /**
     * This method returns this author's country URL
     *
     * @return
     */
    public String getCountryURL() {
        return countryURL;
    }

    /**
     * This method sets author's country profile URL
     *
     * @param countryURL
     */
    public void setCountryURL(String countryURL) {
        if (countryURL != null) {
            this.countryURL = countryURL;
        }
    }

    /**
     * This method returns auto bio-graphy
     *
     * @return
     */
    public String getAutoBioGraphy() {
        return autoBioGraphy;
    }

    /**
     * Sets the auto bio-graphy of this author
     *
     * @param autoBioGraphy
     */
    public void setAutoBioGraphy(String autoBioGraphy) {
        // This setter has no null check, so getAutoBioGraphy can return null after this call even
        // though the field starts as "".
        this.autoBioGraphy = autoBioGraphy;
    }

    /**
     * gets author's description.
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * This method sets the description of this author.
     *
     * @param description
     */
    public void setDescription(String description) {
        if (description != null) {
            this.description = description;
        }
    }


    /**
     * Checks this author is in favorite list.
     *
     * @return true or false
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Sets this author as favorite.
     *
     * @param isFavorite true or false
     */
    public void setFavorite(boolean isFavorite) {
        // This flag is independent of isFollowed and isAlreadyRead, so any combination of the
        // three can be true.
        this.isFavorite = isFavorite;
    }

    /**
     * Checks this author is already read by user.
     *
     * @return
     */
    public boolean isAlreadyRead() {
        return isAlreadyRead;
    }

    /**
     * Sets this author is already read
     *
     * @param isAlreadyRead
     */
    public void setAlreadyRead(boolean isAlreadyRead) {
        this.isAlreadyRead = isAlreadyRead;
    }

    /**
     * Checks this author is in followed list
     *
     * @return
     */
    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * Sets this author is in followed's list or not.
     *
     * @param isFollowed
     */
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    /**
     * gets number of stories author has written.
     *
     * @return
     */
    public int getStoriesWrittenCount() {
        return storiesWrittenCount;
    }

    /**
     * sets number of stories written by this author.
     *
     * @param storiesWrittenCount
     */
    public void setStoriesWrittenCount(int storiesWrittenCount) {
        // Kept separately from storiesWritten; nothing here keeps it equal to that array's length.
        this.storiesWrittenCount = storiesWrittenCount;
    }

    /**
     * gets the joining date of this author.
     *
     * @return joining date
     */
    public Date getJoiningDate() {
        return joiningDate;
    }

    /**
     * sets joining date of this author.
     *
     * @param joiningDate
     */
    public void setJoiningDate(Date joiningDate) {
        this.joiningDate = joiningDate;
    }

    /**
     * gets the last update date of this author
     *
     * @return last update date.
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Sets last update date of this author
     *
     * @param updateDate
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }


}
