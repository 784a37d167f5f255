/*
 * Maps one row of the DBStory table through ActiveAndroid's Model, holding display data, reading
 * progress and the read, favourite, followed and crossover flags, each in a column of the same
 * name.
 */
package com.obroria.fanfiction.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "DBStory")
public class DBStory extends Model {

    @Column(name = "storyId")
    public String storyId;

    @Column(name = "title")
    public String title;

    @Column(name = "coverUrl")
    public String coverUrl;

    @Column(name = "chapterCount")
    public int chapterCount;

    @Column(name = "summary")
    public String summary;

    @Column(name = "details")
    public String details;

    /**
     * ActiveAndroid's built-in serializer stores Date values as epoch milliseconds.
     */
    @Column(name = "readingDate")
    public Date readingDate;

    @Column(name = "updatedDate")
    public Date updatedDate;

    /**
     * ActiveAndroid stores a Model-typed field as the referenced DBAuthor row's id and looks that
     * row up again on load.
     */
    @Column(name = "author")
    public DBAuthor author;

    @Column(name = "isAlreadyRead")
    public boolean isAlreadyRead;

    @Column(name = "isFavorite")
    public boolean isFavorite;

    @Column(name = "isFollowed")
    public boolean isFollowed;

    @Column(name = "isCrossover")
    public boolean isCrossover;

    @Column(name = "lastReadingPosition")
    public float lastReadingPosition;

    @Column(name = "lastReadingChapter")
    public int lastReadingChapter;

}
