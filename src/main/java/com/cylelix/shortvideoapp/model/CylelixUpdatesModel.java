/*
 * Holds one activity entry: the user, the activity type, its message and its date, all strings set
 * through setters after creation.
 */
package com.cylelix.shortvideoapp.model;

public class CylelixUpdatesModel {

    /**
     * The fields are package-private, and userName has no accessor here, so only code in this
     * package can reach it.
     */
    String userName;
    String userID;
    String activityType;
    String activityMessage;
    String activityDate;

    public String getActivityDate() {
        return activityDate;
    }

    public String getActivityMessage() {
        return activityMessage;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getUserID() {
        return userID;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public void setActivityMessage(String activityMessage) {
        this.activityMessage = activityMessage;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
