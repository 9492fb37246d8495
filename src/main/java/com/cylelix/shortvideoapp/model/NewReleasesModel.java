/*
 * Holds one released sound with its playback state: id, title, subtitle, icon, file path, a
 * playing flag, seek and max progress, a duration from the service and a lyric start time. All of
 * these can be changed through setters.
 */
package com.cylelix.shortvideoapp.model;

public class NewReleasesModel
{
    private String id;
    private String title;
    private String subTitle;
    private String icon;
    /**
     * This default, and the 0 on seekProgress, are replaced by the only constructor, so they never
     * survive creation.
     */
    private boolean isplaying = false;
    private String path;
    private int seekProgress = 0;
    private int maxProgress;
    /**
     * Stored separately from maxProgress. Neither value is derived from the other here.
     */
    private int soundDurationFromService;
    private int lyricStartTime;

    /**
     * The last three ints run maxProgress, soundDurationFromService, lyricStartTime. TrendingModel
     * takes its last two in the opposite order, and because all are int, a swapped call still
     * compiles. For example, ending with (100, 60, 10) here gives duration 60 and lyric 10, but
     * the same tail in TrendingModel gives lyric 60 and duration 10.
     */
    public NewReleasesModel(String id, String title, String subTitle, String icon, boolean isplaying, String path, int seekProgress, int maxProgress, int soundDurationFromService, int lyricStartTime)
    {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.isplaying = isplaying;
        this.path = path;
        this.seekProgress = seekProgress;
        this.maxProgress = maxProgress;
        this.soundDurationFromService = soundDurationFromService;
        this.lyricStartTime = lyricStartTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getLyricStartTime() {
        return lyricStartTime;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public String getPath() {
        return path;
    }

    public int getSeekProgress() {
        return seekProgress;
    }

    public int getSoundDurationFromService() {
        return soundDurationFromService;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIsplaying() {
        return isplaying;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsplaying(boolean isplaying) {
        this.isplaying = isplaying;
    }

    public void setLyricStartTime(int lyricStartTime) {
        this.lyricStartTime = lyricStartTime;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSeekProgress(int seekProgress) {
        this.seekProgress = seekProgress;
    }

    public void setSoundDurationFromService(int soundDurationFromService) {
        this.soundDurationFromService = soundDurationFromService;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
