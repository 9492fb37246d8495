/*
 * One entry of the new-releases list: an id, a title, the artist, the cover image's URL and whether
 * the user has marked it.
 */
package com.cylelix.shortvideoapp.model;

public class ComediesModel {
    private final int id;
    private final String title;
    private final String artist;
    private final String imageUrl;
    private final boolean marked;

    public ComediesModel(int id, String title, String artist, String imageUrl, boolean marked) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.imageUrl = imageUrl;
        this.marked = marked;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
