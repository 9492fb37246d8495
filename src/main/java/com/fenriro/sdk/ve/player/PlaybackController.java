/*
 * Playback control that PlayerThread implements: play muted or unmuted, pause, read the current
 * frame and apply a timeline.
 */
package com.fenriro.sdk.ve.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.TimeBundle;
import unnamed.Timeline;

public interface PlaybackController {
    void play(boolean muted);

    @Nullable
    TimeBundle getCurrentFrame();

    void pause();

    void updateConfig(@NonNull Timeline timeline);
}
