package com.obroria.fanfiction.models.bo;

import java.io.Serializable;

/**
 * One option of a filter: the text shown and the value sent. Gson fills these fields by name from
 * the filter files in the assets.
 */
public class FilterBO implements Serializable {

    // text shown for this option
    private String description = "";

    // value this option stands for
    private String value = "";

    // true when this option is the chosen one
    private boolean selected;

    public FilterBO() {
    }

    public FilterBO(String description, String value) {
        this.description = description;
        this.value = value;
    }

    public FilterBO(String description, String value, boolean selected) {
        this.description = description;
        this.value = value;
        this.selected = selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }
}
