/*
 * Plain mutable holder for one activity entry: a user's ID, names and image URL, a time, a message
 * and a comment, a content ID with its video thumbnail URL, and a following flag. It has only the
 * default constructor, so callers fill it through setters and read it back through getters;
 * nothing is validated or derived.
 */
package com.cylelix.shortvideoapp.model;

public class ActivityModel {

    /**
     * All values are kept as strings exactly as given, activityTime included, and each stays null
     * until its setter runs.
     */
    String userID, Fullname, username, activityTime, message,mUserImagUrl,VideoThumbnailUrl,ContentUniqueID,comment;
    /**
     * Starts false and changes only through setFollowing.
     */
    boolean isFollowing;

    public String getActivityTime() {
        return activityTime;
    }

    public String getComment() {
        return comment;
    }

    public String getContentUniqueID() {
        return ContentUniqueID;
    }

    public String getFullname() {
        return Fullname;
    }

    public String getMessage() {
        return message;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoThumbnailUrl() {
        return VideoThumbnailUrl;
    }

    public String getmUserImagUrl() {
        return mUserImagUrl;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContentUniqueID(String contentUniqueID) {
        ContentUniqueID = contentUniqueID;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public void setFullname(String fullname) {
        Fullname = fullname;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        VideoThumbnailUrl = videoThumbnailUrl;
    }

    public void setmUserImagUrl(String mUserImagUrl) {
        this.mUserImagUrl = mUserImagUrl;
    }
}
