/*
 * Holds one comment on a piece of content: its IDs, the author's name and image, the text, like
 * and reply counts, posted-time text and a parent comment ID. Instances start empty from the
 * no-argument constructor and are filled through setters. The liked and child flags let one model
 * serve both top-level comments and replies, though nothing here ties isChild to ParentCommentID.
 */
package com.cylelix.shortvideoapp.model;

public class CommentsBeen {
    /**
     * Counts and times are strings, so a caller must parse them before arithmetic such as adding
     * one like; every field here stays null until set.
     */
    String ContentID,CommentID,UserFullname,UserImage,CommentTitle,noofCommentLikes,noOfReplies,PostedTimeAgo,ParentCommentID;
    /**
     * Both flags start false, so a new comment reads as unliked and top-level until
     * setCommentLiked or setChild runs.
     */
    boolean isCommentLiked = false,isChild = false;

    public CommentsBeen() {

    }

    public String getCommentID() {
        return CommentID;
    }

    public String getCommentTitle() {
        return CommentTitle;
    }

    public String getContentID() {
        return ContentID;
    }

    public String getNoOfReplies() {
        return noOfReplies;
    }

    public String getNoofCommentLikes() {
        return noofCommentLikes;
    }

    public String getParentCommentID() {
        return ParentCommentID;
    }

    public String getPostedTimeAgo() {
        return PostedTimeAgo;
    }

    public String getUserFullname() {
        return UserFullname;
    }

    public String getUserImage() {
        return UserImage;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isCommentLiked() {
        return isCommentLiked;
    }

    public void setChild(boolean child) {
        isChild = child;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public void setCommentLiked(boolean commentLiked) {
        isCommentLiked = commentLiked;
    }

    public void setCommentTitle(String commentTitle) {
        CommentTitle = commentTitle;
    }

    public void setContentID(String contentID) {
        ContentID = contentID;
    }

    public void setNoOfReplies(String noOfReplies) {
        this.noOfReplies = noOfReplies;
    }

    public void setNoofCommentLikes(String noofCommentLikes) {
        this.noofCommentLikes = noofCommentLikes;
    }

    public void setParentCommentID(String parentCommentID) {
        ParentCommentID = parentCommentID;
    }

    public void setPostedTimeAgo(String postedTimeAgo) {
        PostedTimeAgo = postedTimeAgo;
    }

    public void setUserFullname(String userFullname) {
        UserFullname = userFullname;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

}
