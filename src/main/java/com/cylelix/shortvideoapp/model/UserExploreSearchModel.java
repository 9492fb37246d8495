/*
 * Carries one user's summary for listing: id, user name, full name, picture reference, follower
 * and video counts, and an influencer flag. The constructor sets every field at once, and the
 * getters and setters read and write the private fields directly with no validation.
 */
package com.cylelix.shortvideoapp.model;

public class UserExploreSearchModel {
    /**
     * Follower and video counts are kept as strings, so they are stored exactly as given and never
     * parsed or range-checked here.
     */
    private String userName, userFullName, userPic, userFollowers, userVideosCount, id;
    private boolean isUserInfluencer;

    /**
     * The id comes first here but last in the field declaration; since six parameters are Strings,
     * a caller mixing up their order gets no compile error.
     */
    public UserExploreSearchModel(String id, String userName, String userFullName, String userPic, String userFollowers, String userVideosCount, boolean isUserInfluencer) {
        this.id = id;
        this.userName = userName;
        this.userFullName = userFullName;
        this.userPic = userPic;
        this.userFollowers = userFollowers;
        this.userVideosCount = userVideosCount;
        this.isUserInfluencer = isUserInfluencer;
    }

    public String getId() {
        return id;
    }

    public String getUserFollowers() {
        return userFollowers;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUserVideosCount() {
        return userVideosCount;
    }

    public boolean isUserInfluencer() {
        return isUserInfluencer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserFollowers(String userFollowers) {
        this.userFollowers = userFollowers;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier; the
     * boolean getter is isUserInfluencer().
     */
    public void setUserInfluencer(boolean userInfluencer) {
        isUserInfluencer = userInfluencer;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setUserVideosCount(String userVideosCount) {
        this.userVideosCount = userVideosCount;
    }
}
