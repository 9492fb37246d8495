/*
 * Holds one user's account, device and notification-setting values as public string fields, with
 * no checks or conversion. The empty constructor leaves every field null, and the twelve-argument
 * constructor copies each argument into its field unchanged.
 */
package com.cylelix.shortvideoapp.model;

public class User {
    public String userID;
    public String deviceID;
    public String tokens;
    public String email;
    public String mobile;
    public String osPlatform;
    /**
     * The enabled settings are stored as strings rather than booleans, and this class never
     * interprets their values.
     */
    public String enabledLikes;
    public String enabledComments;
    public String enabledFollowers;
    public String enabledMentions;
    public String enabledGlobalNotifications;
    public String userName;

    public User(){

    }
    /**
     * Every parameter is a String, so passing two arguments in swapped order still compiles and
     * silently stores them in the wrong fields.
     */
    public User(String userID, String deviceID, String tokens, String email,
                String mobile, String osPlatform, String enabledLikes, String enabledComments, String enabledFollowers, String enabledMentions, String enabledGlobalNotifications, String userName) {
        this.userID = userID;
        this.deviceID = deviceID;
        this.tokens = tokens;
        this.email = email;
        this.mobile = mobile;
        this.osPlatform = osPlatform;
        this.enabledLikes = enabledLikes;
        this.enabledComments = enabledComments;
        this.enabledFollowers = enabledFollowers;
        this.enabledMentions = enabledMentions;
        this.enabledGlobalNotifications = enabledGlobalNotifications;
        this.userName = userName;
    }
}
