/*
 * Worker-side callbacks fired by UndoRedoController; RendererListenerHandler implements them and
 * relays each one to a RendererListener.
 */
package com.fenriro.sdk.ve.player;

import androidx.annotation.NonNull;

import unnamed.Effects;

public interface PlaybackListener {
    void onPosition(int position);

    void onStart();

    void onStateChanged(@NonNull Effects actions);

    void onStop();

    void onDuration(int duration);

    void onVolume(int volume);
}
