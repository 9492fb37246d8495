/*
 * One account of the explore search's top results: who it is, whether it is verified and whether
 * the signed-in user follows it.
 */
package com.cylelix.shortvideoapp.model;

public class AccountsExploreSearchModel {

    /**
     * userId, userName, fullName and userPic are set once by the constructor and never change. The
     * constructor takes them in that order, all as plain Strings, so swapped arguments still
     * compile.
     */
    private final String userId;
    private final String userName;
    private final String fullName;
    private final String userPic;
    private final boolean verified;
    /**
     * The only mutable field: it starts from the constructor's value and changes only through
     * setFollowing, so the same object can show a follow or unfollow without being rebuilt.
     */
    private boolean following;

    public AccountsExploreSearchModel(String userId, String userName, String fullName, String userPic, boolean verified, boolean following) {
        this.userId = userId;
        this.userName = userName;
        this.fullName = fullName;
        this.userPic = userPic;
        this.verified = verified;
        this.following = following;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserPic() {
        return userPic;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
