/*
 * Describes one media folder entry: its name, an item count kept as text, and a cover image
 * string. It implements Serializable, so instances can be serialized whole.
 */
package com.cylelix.shortvideoapp.model;

import java.io.Serializable;

public class UploadMediaFolderModel implements Serializable
{
    private String folderName;
    /**
     * The count is a String, so it is displayed as stored, and any arithmetic on it needs parsing
     * first.
     */
    private String folderCount;
    private String folderImage;

    public UploadMediaFolderModel(String folderName, String folderCount, String folderImage) {
        this.folderName = folderName;
        this.folderCount = folderCount;
        this.folderImage = folderImage;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public String getFolderImage() {
        return folderImage;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderCount(String folderCount) {
        this.folderCount = folderCount;
    }

    public void setFolderImage(String folderImage) {
        this.folderImage = folderImage;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
