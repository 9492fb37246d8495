/*
 * Queues seek, fraction and capture requests for a CoverPlayerThread and runs them on the
 * handler's looper, dropping them once getTarget() returns null.
 */
package com.fenriro.sdk.ve.player;

import android.os.Message;

import androidx.annotation.NonNull;

public class PlayerHandler extends BasePlayerHandler<CoverPlayerThread> {

    PlayerHandler(@NonNull CoverPlayerThread player) {
        super(player);
    }

    public void postSeek(long ms) {
        // The long is boxed into msg.obj, so handleMessage unboxes it with a Long cast.
        sendMessage(obtainMessage(101, ms));
    }

    public void postVolume(double fraction) {
        // The double is carried in msg.obj and handed to seekToFraction under code 100.
        sendMessage(obtainMessage(100, 0, 0, fraction));
    }

    public void postPlaybackEnded() {
        sendMessage(obtainMessage(200));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final CoverPlayerThread player = getTarget();
        if (player == null) {
            return;
        }

        switch (msg.what) {
            case 101:
                player.seekTo((Long) msg.obj);
                break;

            case 100:
                player.seekToFraction((Double) msg.obj);
                break;

            case 200:
                player.captureFrame();
                break;
        }
    }
}
