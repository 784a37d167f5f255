package com.obroria.fanfiction.models.bo;

import java.io.Serializable;

/**
 * This model class holds the information related to a category.
 */
public class CategoryBO implements Serializable, Comparable<CategoryBO> {

    //this holds the title of this category
    private String categoryTitle;

    //this holds the number of stories available for this category
    private String storiesCount;

    //this holds the URL of web page where category stories are available.
    private String categoryURL;

    /**
     * default constructor with no arguments.
     */
    public CategoryBO() {
    }

    /**
     * gets the title of this category
     *
     * @return category's title
     */
    public String getCategoryTitle() {
        // compareTo calls toLowerCase on this title, so it must be non-null before categories are
        // sorted.
        return categoryTitle;
    }

    /**
     * constructs the category with all parameters.
     *
     * @param categoryTitle
     * @param storiesCount
     * @param categoryURL
     */
    public CategoryBO(String categoryTitle, String storiesCount, String categoryURL) {
        // Values are stored as given, with no null checks. The no-argument constructor leaves all
        // three fields null.
        this.categoryTitle = categoryTitle;
        this.storiesCount = storiesCount;
        this.categoryURL = categoryURL;
    }

    /**
     * sets the category title
     *
     * @param categoryTitle
     */
    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /**
     * gets the number of stories available for this category.
     *
     * @return stories count for this category
     */
    public String getStoriesCount() {
        // The count stays text exactly as received; nothing here parses it into a number.
        return storiesCount;
    }

    /**
     * sets the story count for this category.
     *
     * @param storiesCount
     */
    public void setStoriesCount(String storiesCount) {
        this.storiesCount = storiesCount;
    }

    /**
     * gets the category page web-site url
     *
     * @return category's web page url
     */
    public String getCategoryURL() {
        // Stored and returned as given; nothing here checks its format.
        return categoryURL;
    }

    /**
     * sets the category web-site page URL
     *
     * @param categoryURL
     */
    public void setCategoryURL(String categoryURL) {
        this.categoryURL = categoryURL;
    }

    @Override
    public int compareTo(CategoryBO another) {
        return this.getCategoryTitle().toLowerCase().compareTo(another.getCategoryTitle().toLowerCase());
    }

}
