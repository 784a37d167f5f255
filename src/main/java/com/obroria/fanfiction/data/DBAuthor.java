/*
 * Maps one row of the DBAuthor table through ActiveAndroid's Model, which supplies save, delete
 * and the row id; each public field is stored in a column of the same name, and nothing here makes
 * remoteId unique.
 */
package com.obroria.fanfiction.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DBAuthor")
public class DBAuthor extends Model {

    @Column(name = "remoteId")
    public String remoteId;

    @Column(name = "title")
    public String title;

    @Column(name = "imageUrl")
    public String imageUrl;

    @Column(name = "country")
    public String country;

    @Column(name = "storiesWrittenCount")
    public int storiesWrittenCount;

    @Column(name = "isAlreadyRead")
    public boolean isAlreadyRead;

    @Column(name = "isFavorite")
    public boolean isFavorite;

    @Column(name = "isFollowed")
    public boolean isFollowed;
}
