/*
 * Holds one downloaded-video entry: its ID, background image, view count text, file path and a
 * selected flag, all given to the constructor; the flag and every string can be replaced later
 * through setters.
 */
package com.cylelix.shortvideoapp.model;

public class DownloadVideoModel {

   String videoViewCount,backGroundImage,videoPath, videoID;
   boolean isSelected;
    /**
     * Arguments run ID, background image, view count, path, then selected, an order unlike the
     * field declaration; the four strings share a type, so a swapped call still compiles.
     */
    public DownloadVideoModel(String videoID, String backGroundImage,  String videoViewCount,String videoPath,  boolean isSelected) {
        this.videoID = videoID;
        this.backGroundImage = backGroundImage;
        this.videoViewCount = videoViewCount;
        this.isSelected = isSelected;
        this.videoPath = videoPath;

    }

    public String getBackGroundImage() {
        return backGroundImage;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoViewCount() {
        return videoViewCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBackGroundImage(String backGroundImage) {
        this.backGroundImage = backGroundImage;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoViewCount(String videoViewCount) {
        this.videoViewCount = videoViewCount;
    }

}
