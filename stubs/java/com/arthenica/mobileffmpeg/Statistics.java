/* Stand-in for mobile-ffmpeg's Statistics (the library is not served): how far a command has got. */
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** The position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
