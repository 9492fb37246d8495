/*
 * Holds one favourites entry with display fields (ID, title, subtitle, icon, path), a favourite
 * flag and playback state: a playing flag, seek progress, maximum progress, a duration value and a
 * lyric start time. Every field is set by the constructor and has a setter, so play and seek state
 * can be updated in place on the same instance.
 */
package com.cylelix.shortvideoapp.model;

public class FavoritesModel {

    private String id,title,subTitle,icon,path;
    private boolean isFavorite,isplaying;
    /**
     * These ints are stored as given with no range checks; nothing here keeps seekProgress between
     * 0 and maxProgress, so callers that rely on that range must enforce it themselves.
     */
    private int  seekProgress,maxProgress,soundDurationFromService,lyricStartTime;

    /**
     * The four trailing parameters are all int, so passing seekProgress, maxProgress,
     * soundDurationFromService and lyricStartTime in the wrong order compiles without error, and
     * the same holds for the five leading strings.
     */
    public FavoritesModel(String id, String title, String subTitle, String icon, String path,boolean isFavorite, boolean isplaying, int seekProgress, int maxProgress, int soundDurationFromService, int lyricStartTime) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.path = path;
        this.isplaying = isplaying;
        this.isFavorite = isFavorite;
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

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Reads the isplaying field, whose only writer after construction is setIsplaying.
     */
    public boolean isIsplaying() {
        return isplaying;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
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
