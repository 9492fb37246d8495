/*
 * Holds one sound item with its playback state: identity and display strings, a file path, whether
 * it is playing, and seek, max-progress and duration values. A player screen can update these in
 * place through the setters, so one object tracks its own progress across redraws.
 */
package com.cylelix.shortvideoapp.model;

public class MySoundsModel
{
    /**
     * The id is a long here, unlike the String ids of the other sound models in this package, so
     * the two kinds can't be swapped without conversion.
     */
    private long id;
    private String title;
    private String subTitle;
    private String icon;
    private String path;
    /**
     * The false and 0 initializers on isplaying and seekProgress are always replaced, because the
     * only constructor assigns both from its arguments.
     */
    private boolean isplaying = false;
    private int seekProgress = 0;
    private int maxProgress;
    private int duration;

    public MySoundsModel(long id, String title, String subTitle, String icon, String path, boolean isplaying, int seekProgress, int maxProgress, int duration)
    {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.path = path;
        this.isplaying = isplaying;
        this.seekProgress = seekProgress;
        this.maxProgress = maxProgress;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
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

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIsplaying() {
        return isplaying;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Nothing here resets seekProgress or maxProgress when playback stops. Callers change
     * isplaying and the progress values separately.
     */
    public void setIsplaying(boolean isplaying) {
        this.isplaying = isplaying;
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

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
