/*
 * Immutable value that pairs a recorded file's name with its recorded length and is handed to
 * RecordingListener.onFinished. toString formats both with an English locale, so the digits do not
 * depend on the device locale.
 */
package com.fenriro.sdk.core.encoding;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class RecordedVideoInfo {
    /**
     * Stored exactly as passed in; nothing here fixes its unit.
     */
    private final long recordedLength;
    @NonNull
    private final String fileName;

    public RecordedVideoInfo(long recordedLength, @NonNull String fileName) {
        this.recordedLength = recordedLength;
        this.fileName = fileName;
    }

    @NonNull
    public final String getFileName() {
        return fileName;
    }

    public final long getRecordedLength() {
        return recordedLength;
    }

    @Override
    public String toString() {
        return String.format(
                Locale.ENGLISH,
                "RecordedVideoInfo {fileName = %s, recordedLength = %d} ",
                fileName, recordedLength
        );
    }
}
