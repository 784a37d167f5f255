package com.obroria.fanfiction.presentation.dialogs;

/**
 * One row of the upgrade dialog: a feature of the pro application.
 */
public class FeatureBO {

    // drawable shown beside the feature
    private int imageID;

    private String title = "";

    private String description = "";

    public FeatureBO() {
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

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
}
