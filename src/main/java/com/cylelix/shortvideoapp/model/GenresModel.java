/*
 * Holds one genre as id, title and icon strings, each replaceable through a setter.
 */
package com.cylelix.shortvideoapp.model;

public class GenresModel {

    private String id;
    private String title;
    private String icon;

    public GenresModel(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    /**
     * The accessors carry a Genre prefix and the fields do not, so the icon field is read through
     * getGenreIcon.
     */
    public String getGenreIcon() {
        return icon;
    }

    public String getGenreId() {
        return id;
    }

    public String getGenreTitle() {
        return title;
    }

    public void setGenreIcon(String icon) {
        this.icon = icon;
    }

    public void setGenreId(String id) {
        this.id = id;
    }

    public void setGenreTitle(String title) {
        this.title = title;
    }
}
