/*
 * Worker-side callbacks fired by UndoRedoController; RendererListenerHandler implements them and
 * relays each one to a RendererListener.
 */
package com.fenriro.sdk.ve.player;

import androidx.annotation.NonNull;

import unnamed.Timeline;

public interface PlaybackListener {
    void onPosition(int position);

    void onStart();

    void onStateChanged(@NonNull Timeline actions);

    void onStop();

    void onDuration(int duration);

    void onVolume(int volume);
}
