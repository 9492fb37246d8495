/*
 * Stand-in for mobile-ffmpeg's FFprobe (the library is not served): asks the machine's ffprobe
 * program for a file's duration.
 */
package com.arthenica.mobileffmpeg;

import java.nio.charset.StandardCharsets;

public class FFprobe {
    private FFprobe() {
    }

    /** The file's media information, or null when ffprobe cannot read it. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (p.waitFor() != 0 || out.isEmpty() || out.equals("N/A")) {
                return null;
            }
            return new MediaInformation(out);
        } catch (Exception e) {
            return null;
        }
    }
}
