package com.obroria.fanfiction.models.bo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * This class holds the information related to a community.
 */
@Table(name = "CommunityBO")
public class CommunityBO extends Model implements Serializable, Comparable<CommunityBO> {

    // title of this community
    @Column(name = "title")
    private String title = "";

    // description of this community
    @Column(name = "description")
    private String description = "";

    // unique remote identifier of this community
    @Column(name = "communityID")
    private String communityID = "";

    // url name of this community on the site
    @Column(name = "url")
    private String url = "";

    // language of this community
    @Column(name = "language")
    private String language = "";

    // number of staff members
    @Column(name = "staff")
    private String staff = "";

    // number of stories archived
    @Column(name = "archive")
    private String archive = "";

    // number of subscribers
    @Column(name = "subscribers")
    private String subscribers = "";

    // date this community was started, as MM-dd-yy
    @Column(name = "since")
    private String since = "";

    // name of the founder
    @Column(name = "founder")
    private String founder = "";

    // number of followers
    @Column(name = "followers")
    private String followers = "";

    // true when the user follows this community
    @Column(name = "isFollowed")
    private boolean isFollowed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCommunityID() {
        return communityID;
    }

    public void setCommunityID(String communityID) {
        this.communityID = communityID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(String subscribers) {
        this.subscribers = subscribers;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public String getFounder() {
        return founder;
    }

    public void setFounder(String founder) {
        this.founder = founder;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @Override
    public int compareTo(CommunityBO another) {
        return this.getTitle().toLowerCase().compareTo(another.getTitle().toLowerCase());
    }
}
