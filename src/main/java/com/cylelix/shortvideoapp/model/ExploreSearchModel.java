/*
 * One suggestion of the explore search box: an element (a user, a hashtag, a sound...) with its
 * id, two titles, a picture and its type.
 */
package com.cylelix.shortvideoapp.model;

public class ExploreSearchModel {

    private final String id;
    private final String titleOne;
    private final String titleTwo;
    private final String pic;
    private final String type;

    public ExploreSearchModel(String id, String titleOne, String titleTwo, String pic, String type) {
        this.id = id;
        this.titleOne = titleOne;
        this.titleTwo = titleTwo;
        this.pic = pic;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitleOne() {
        return titleOne;
    }

    public String getTitleTwo() {
        return titleTwo;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }
}
