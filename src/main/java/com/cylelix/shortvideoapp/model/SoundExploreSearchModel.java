/*
 * Holds one sound search result: id, title, artist, thumbnail, duration, the count of videos using
 * the sound, and a file string. Each field can be replaced through a setter.
 */
package com.cylelix.shortvideoapp.model;

public class SoundExploreSearchModel
{
    private String soundID;
    private String soundTitle;
    private String  soundArtist;
    private String soundThumb;
    /**
     * This is the only numeric field. The videos count beside it is a String, so sorting results
     * by usage means parsing that count first.
     */
    private int soundDuration;
    private String videosCountWithSound;
    /**
     * Stored as given. Neither this nor soundThumb is checked for null or emptiness, so callers
     * loading either must handle a missing value.
     */
    private String soundFile;

    /**
     * Arguments go to fields in declaration order. soundArtist and soundThumb are adjacent
     * Strings, so swapping them at a call site compiles without error.
     */
    public SoundExploreSearchModel(String soundID, String soundTitle, String soundArtist, String soundThumb, int soundDuration, String videosCountWithSound, String soundFile) {
        this.soundID = soundID;
        this.soundTitle = soundTitle;
        this.soundArtist = soundArtist;
        this.soundThumb = soundThumb;
        this.soundDuration = soundDuration;
        this.videosCountWithSound = videosCountWithSound;
        this.soundFile = soundFile;
    }

    public String  getSoundArtist() {
        return soundArtist;
    }

    public int getSoundDuration() {
        return soundDuration;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public String getSoundID() {
        return soundID;
    }

    public String getSoundThumb() {
        return soundThumb;
    }

    public String getSoundTitle() {
        return soundTitle;
    }

    public String getVideosCountWithSound() {
        return videosCountWithSound;
    }

    public void setSoundArtist(String soundArtist) {
        this.soundArtist = soundArtist;
    }

    public void setSoundDuration(int soundDuration) {
        this.soundDuration = soundDuration;
    }

    public void setSoundFile(String soundFile) {
        this.soundFile = soundFile;
    }

    public void setSoundID(String soundID) {
        this.soundID = soundID;
    }

    public void setSoundThumb(String soundThumb) {
        this.soundThumb = soundThumb;
    }

    public void setSoundTitle(String soundTitle) {
        this.soundTitle = soundTitle;
    }

    public void setVideosCountWithSound(String videosCountWithSound) {
        this.videosCountWithSound = videosCountWithSound;
    }
}
