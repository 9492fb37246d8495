/*
 * Holds one video feed item and also serves as a Room table row named VideoFeedBeen keyed by
 * contentID. It carries text and URLs for the video, its sound and its creator, engagement counts,
 * permission flags and per-user state flags such as liked, following, reported and watched. The
 * single constructor sets almost everything; setters cover the fields that change during use, and
 * clone gives an independent copy so one instance can be changed while the other stays intact.
 */
package com.cylelix.shortvideoapp.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "VideoFeedBeen")
public class FeedNewsBeen implements Cloneable,Serializable {
    /**
     * Room primary key for the VideoFeedBeen table; Room requires a primary key to be non-null, so
     * every instance must be built with a real contentID, and no setter here changes it later.
     */
    @NonNull
    @PrimaryKey
    String contentID;
    /**
     * soundPostedBy is not a constructor parameter, so it stays null until setSoundPostedBy is
     * called; fields with no setter here, such as HashTags, SoundName, VideoFile, UserPic and
     * CreatorID, keep their constructor values.
     */
    String Title,soundPostedBy,UserPic, HashTags, SoundName, soundID,VideoFile,ShareUrl,DownloadUrl,dynamicLink,thumbImage,soundType,languages,categories,CreatorID;
    /**
     * viewsCount is a string while likes, comments and shares are ints, so only those three can be
     * incremented directly.
     */
    String viewsCount,originalSoundId,postedBy;
    /**
     * The true defaults on isAllowComments and isAllowDownload are always overwritten by the
     * constructor; isReported and isNotInterested are not constructor parameters and stay false
     * until their setters run, and they are separate from isVideoReported and
     * isVideoNotInterested.
     */
    boolean isAllowComments = true,allowVideo ,isAllowDownload = true,isLiked,isFollowing,isReported,isNotInterested,isVerifiedUser,isVideoNotInterested,isVideoReported,isWatched;
    /**
     * These zero defaults are likewise replaced by the constructor arguments.
     */
    int likesCount = 0,commentsCount = 0,sharesCount = 0;
    /**
     * Not set by the constructor, so every new item starts without gift coins until
     * setHasGiftCoins(true) is called.
     */
    boolean hasGiftCoins = false;

    /**
     * Arguments must follow this exact order, and several neighbours share a type: likesCount,
     * then the string viewsCount, then sharesCount before commentsCount (the reverse of the field
     * order), plus runs of booleans such as isWatched, isVerifiedUser and allowVideo at the end,
     * so a misplaced argument may still compile.
     */
    public FeedNewsBeen(String title, String hashTags, String soundName, String soundID, String originalSoundId,String soundType,String postedBy, boolean isAllowComments, boolean isAllowDownload, int likesCount,
                        String viewsCount, int sharesCount, int commentsCount, String userPic, String videoFile, String contentID, String dynamicLink,String languages, String categories, boolean isLiked, boolean isFollowing,String creatorID,String thumbImage,
                        boolean isVideoReported,boolean isVideoNotInterested,String shareUrl,String downloadUrl, boolean isWatched,boolean isVerifiedUser
                        ,boolean allowVideo) {
        Title = title;
        HashTags = hashTags;
        SoundName = soundName;
        this.soundID = soundID;
        this.originalSoundId = originalSoundId;
        this.soundType = soundType;
        this.postedBy = postedBy;
        this.isAllowComments=isAllowComments;
        this.isAllowDownload=isAllowDownload;
        this.likesCount = likesCount;
        this.viewsCount = viewsCount;
        this.sharesCount = sharesCount;
        this.commentsCount = commentsCount;
        UserPic = userPic;
        VideoFile = videoFile;
        this.contentID = contentID;
        this.dynamicLink = dynamicLink;
        this.languages = languages;
        this.categories = categories;
        this.isLiked = isLiked;
        this.isFollowing = isFollowing;
        CreatorID = creatorID;
        this.thumbImage = thumbImage;
        this.isVideoReported = isVideoReported;
        this.isVideoNotInterested = isVideoNotInterested;
        ShareUrl = shareUrl;
        DownloadUrl = downloadUrl;
        this.isWatched = isWatched;
        this.isVerifiedUser = isVerifiedUser;
        this.allowVideo = allowVideo;
    }

    /**
     * Uses Object.clone, which copies each field value; since every field is a String, boolean or
     * int, the copy shares no mutable state and setters on the clone never affect the original.
     * The class implements Cloneable, so the catch only wraps an exception that cannot arise here.
     */
    @Override
    public FeedNewsBeen clone() {
        try {
            return (FeedNewsBeen) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); //should not happen
        }
    }

    public String getCategories() {
        return categories;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    @NonNull
    public String getContentID() {
        return contentID;
    }

    public String getCreatorID() {
        return CreatorID;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public String getHashTags() {
        return HashTags;
    }

    public String getLanguages() {
        return languages;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getOriginalSoundId() {
        return originalSoundId;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public int getSharesCount() {
        return sharesCount;
    }

    public String getSoundID() {
        return soundID;
    }

    public String getSoundName() {
        return SoundName;
    }

    public String getSoundPostedBy() {
        return soundPostedBy;
    }

    public String getSoundType() {
        return soundType;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getTitle() {
        return Title;
    }

    public String getUserPic() {
        return UserPic;
    }

    public String getVideoFile() {
        return VideoFile;
    }

    public String getViewsCount() {
        return viewsCount;
    }

    public boolean isAllowComments() {
        return isAllowComments;
    }

    public boolean isAllowDownload() {
        return isAllowDownload;
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    /**
     * Returns the same isFollowing field as isFollowing(), so both methods always agree.
     */
    public boolean isFollwoing() {
        return isFollowing;
    }

    public boolean isHasGiftCoins() {
        return hasGiftCoins;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isNotInterested() {
        return isNotInterested;
    }

    public boolean isReported() {
        return isReported;
    }

    public boolean isVerifiedUser() {
        return isVerifiedUser;
    }

    public boolean isVideoNotInterested() {
        return isVideoNotInterested;
    }

    public boolean isVideoReported() {
        return isVideoReported;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setAllowComments(boolean allowComments) {
        isAllowComments = allowComments;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public void setHasGiftCoins(boolean hasGiftCoins) {
        this.hasGiftCoins = hasGiftCoins;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setNotInterested(boolean notInterested) {
        isNotInterested = notInterested;
    }

    public void setOriginalSoundId(String originalSoundId) {
        this.originalSoundId = originalSoundId;
    }

    public void setReported(boolean reported) {
        isReported = reported;
    }

    public void setSharesCount(int sharesCount) {
        this.sharesCount = sharesCount;
    }

    public void setSoundPostedBy(String soundPostedBy) {
        this.soundPostedBy = soundPostedBy;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setVerifiedUser(boolean verifiedUser) {
        isVerifiedUser = verifiedUser;
    }

    public void setVideoNotInterested(boolean videoNotInterested) {
        isVideoNotInterested = videoNotInterested;
    }

    public void setVideoReported(boolean videoReported) {
        isVideoReported = videoReported;
    }

    public void setViewsCount(String viewsCount) {
        this.viewsCount = viewsCount;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

}
