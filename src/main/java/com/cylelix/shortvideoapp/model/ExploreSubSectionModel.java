/*
 * One section inside an ExploreModel: an ID, title, subtitle, hash count text, default thumbnail
 * and the FeedNewsBeen items listed under it. All six values come through the constructor and each
 * has a matching setter.
 */
package com.cylelix.shortvideoapp.model;

import java.util.ArrayList;

public class ExploreSubSectionModel {

    /**
     * hashCount is stored as a string, so any numeric use of it needs parsing by the caller.
     */
    private String id, title, subTitle, hashCount, defaultThumb;
    private ArrayList<FeedNewsBeen> videoBeanArrayList;

    /**
     * The five string parameters share a type, so swapping title, subTitle or hashCount at a call
     * site compiles silently; the item list is kept by reference, so outside edits to it change
     * what getVideoBeanArrayList returns.
     */
    public ExploreSubSectionModel(String id, String title, String subTitle, String hashCount, String defaultThumb, ArrayList<FeedNewsBeen> videoBeanArrayList) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.hashCount = hashCount;
        this.defaultThumb = defaultThumb;
        this.videoBeanArrayList = videoBeanArrayList;
    }

    public String getDefaultThumb() {
        return defaultThumb;
    }

    public String getHashCount() {
        return hashCount;
    }

    public String getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<FeedNewsBeen> getVideoBeanArrayList() {
        return videoBeanArrayList;
    }

    public void setDefaultThumb(String defaultThumb) {
        this.defaultThumb = defaultThumb;
    }

    public void setHashCount(String hashCount) {
        this.hashCount = hashCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoBeanArrayList(ArrayList<FeedNewsBeen> videoBeanArrayList) {
        this.videoBeanArrayList = videoBeanArrayList;
    }
}
