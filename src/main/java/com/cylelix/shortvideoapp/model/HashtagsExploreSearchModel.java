/*
 * Holds one hashtag result for explore search: an id, a title and a views count, each a mutable
 * String.
 */
package com.cylelix.shortvideoapp.model;

public class HashtagsExploreSearchModel
{
    private String hashtagID;
    private String title;
    /**
     * The count is a String, so it is shown as delivered. Sorting by it would be textual, where
     * "9" sorts after "10".
     */
    private String hashtagViewsCount;

    public HashtagsExploreSearchModel(String hashtagID, String title, String hashtagViewsCount) {
        this.hashtagID = hashtagID;
        this.title = title;
        this.hashtagViewsCount = hashtagViewsCount;
    }

    public String getHashtagID() {
        return hashtagID;
    }

    public String getHashtagViewsCount() {
        return hashtagViewsCount;
    }

    public String getTitle() {
        return title;
    }

    public void setHashtagID(String hashtagID) {
        this.hashtagID = hashtagID;
    }

    public void setHashtagViewsCount(String hashtagViewsCount) {
        this.hashtagViewsCount = hashtagViewsCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
