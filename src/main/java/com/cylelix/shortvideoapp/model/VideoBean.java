/*
 * Describes one video entry: an integer id, a background image string, a view count string and a
 * video path. The constructor sets all four, and plain getters and setters expose them.
 */
package com.cylelix.shortvideoapp.model;

public class VideoBean {

    public VideoBean(int videoID, String backGroundImage,String videoViewCount,String videoPath) {
        this.videoID = videoID;
        this.backGroundImage = backGroundImage;
        this.videoViewCount = videoViewCount;
        this.videoPath = videoPath;
    }

    /**
     * The fields have package access, so other classes in this package can read or change them
     * without using the setters.
     */
    String backGroundImage;
    int    videoID  ;
    /**
     * The view count is a String while the id is an int, so the count is never parsed or summed
     * here.
     */
    String videoViewCount;
    String videoPath;

    public String getBackGroundImage() {
        return backGroundImage;
    }

    public int getVideoID() {
        return videoID;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoViewCount() {
        return videoViewCount;
    }

    public void setBackGroundImage(String backGroundImage) {
        this.backGroundImage = backGroundImage;
    }

    public void setVideoID(int videoID) {
        this.videoID = videoID;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoViewCount(String videoViewCount) {
        this.videoViewCount = videoViewCount;
    }
}
