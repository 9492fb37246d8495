/*
 * One sound playlist of the sound picker: its id, title, icon and rank.
 */
package com.cylelix.shortvideoapp.model;

public class PlaylistModel {

    private final String id;
    private final String title;
    private final String icon;
    private final int rank;

    public PlaylistModel(String id, String title, String icon, int rank) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getRank() {
        return rank;
    }
}
