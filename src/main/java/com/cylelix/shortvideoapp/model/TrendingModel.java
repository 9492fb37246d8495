/*
 * Holds one trending sound with its playback state, matching NewReleasesModel field for field:
 * identity and display strings, a path, a playing flag, seek and max progress, a lyric start time
 * and a duration from the service. Every value can be changed through setters.
 */
package com.cylelix.shortvideoapp.model;

public class TrendingModel
{
    private String id;
    private String title;
    private String subTitle;
    private String icon;
    /**
     * The false here and the 0 on seekProgress are replaced by the only constructor, so these
     * initializers never take effect.
     */
    private boolean isplaying = false;
    private String path;
    private int seekProgress = 0;
    private int maxProgress;
    private int lyricStartTime;
    private int soundDurationFromService;

    /**
     * Here lyricStartTime comes before soundDurationFromService, the reverse of NewReleasesModel.
     * All trailing ints share one type, so a call copied between the two models compiles but swaps
     * those values. For example, a tail of (0, 100, 10, 60) sets maxProgress 100, lyricStartTime
     * 10 and soundDurationFromService 60 here, but gives duration 10 and lyric 60 there.
     */
    public TrendingModel(String id, String title, String subTitle, String icon, boolean isplaying, String path, int seekProgress, int maxProgress, int lyricStartTime, int soundDurationFromService)
    {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.isplaying = isplaying;
        this.path = path;
        this.seekProgress = seekProgress;
        this.maxProgress = maxProgress;
        this.lyricStartTime = lyricStartTime;
        this.soundDurationFromService = soundDurationFromService;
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

    /**
     * Nothing here clamps seekProgress to maxProgress, so callers must keep it between 0 and
     * maxProgress themselves.
     */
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
