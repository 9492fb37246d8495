/*
 * Describes one local media item chosen for upload: path, id, type, folder, a selection flag and a
 * selection value, plus a trimmed in/out range with the original and selected durations. The class
 * implements Serializable, so whole items can be serialized and restored, and all state can be
 * changed through setters.
 */
package com.cylelix.shortvideoapp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and instances stored earlier then fail to deserialize with
 * InvalidClassException.
 */
public class UploadFilesModel implements Serializable
{
    private String mediaPath;
    private String mediaID;
    private String mediaType;
    private int selectionValue;
    private String folder;
    private boolean isSelected;
    /**
     * selectedIn and selectedOut are longs while both durations are doubles. Nothing here derives
     * selectedDuration from the range or checks that selectedIn is no greater than selectedOut, so
     * a caller changing the range must also update selectedDuration.
     */
    private long selectedIn;
    private long selectedOut;
    private double originalDuration;
    private double selectedDuration;

    public UploadFilesModel(String mediaPath, String mediaID, String mediaType, int selectionValue, String folder, boolean isSelected, long selectedIn, long selectedOut, double originalDuration, double selectedDuration) {
        this.mediaPath = mediaPath;
        this.mediaID = mediaID;
        this.mediaType = mediaType;
        this.selectionValue = selectionValue;
        this.folder = folder;
        this.isSelected = isSelected;
        this.selectedIn = selectedIn;
        this.selectedOut = selectedOut;
        this.originalDuration = originalDuration;
        this.selectedDuration = selectedDuration;
    }

    public String getFolder() {
        return folder;
    }

    public String getMediaID() {
        return mediaID;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public double getOriginalDuration() {
        return originalDuration;
    }

    public double getSelectedDuration() {
        return selectedDuration;
    }

    public long getSelectedIn() {
        return selectedIn;
    }

    public long getSelectedOut() {
        return selectedOut;
    }

    public int getSelectionValue() {
        return selectionValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setOriginalDuration(double originalDuration) {
        this.originalDuration = originalDuration;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedDuration(double selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    public void setSelectedIn(long selectedIn) {
        this.selectedIn = selectedIn;
    }

    public void setSelectedOut(long selectedOut) {
        this.selectedOut = selectedOut;
    }

    public void setSelectionValue(int selectionValue) {
        this.selectionValue = selectionValue;
    }
}
