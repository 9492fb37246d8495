/*
 * Holds one user row for a followers or following list: the user's id, user name, full name and
 * picture, plus two flags, isFollowing and hideFollowButton, that the code showing the row reads
 * and changes. Every field has a setter, so a row can be updated in place after a follow or
 * unfollow.
 */
package com.cylelix.shortvideoapp.model;

public class FollowersFollowingModel
{
    private String userID;
    private String userName;
    private String fullName;
    private String userPic;
    private boolean isFollowing;
    private boolean hideFollowButton;

    /**
     * Arguments are stored exactly as given, with no null or empty checks.
     */
    public FollowersFollowingModel(String userID, String userName, String fullName, String userPic, boolean isFollowing, boolean hideFollowButton)
    {
        this.userID = userID;
        this.userName = userName;
        this.fullName = fullName;
        this.userPic = userPic;
        this.isFollowing = isFollowing;
        this.hideFollowButton = hideFollowButton;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isHideFollowButton() {
        return hideFollowButton;
    }

    /**
     * Flips the follow state in place, so the same row object can show the new state without being
     * rebuilt.
     */
    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHideFollowButton(boolean hideFollowButton) {
        this.hideFollowButton = hideFollowButton;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }
}
