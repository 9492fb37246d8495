/* Stand-in for mobile-ffmpeg's MediaInformation (the library is not served): what ffprobe tells of a file. */
package com.arthenica.mobileffmpeg;

public class MediaInformation {
    private final String duration;

    MediaInformation(String duration) {
        this.duration = duration;
    }

    /** The duration in seconds as ffprobe prints it, e.g. "12.345000"; null when unknown. */
    public String getDuration() {
        return duration;
    }
}
