/*
 * Turns calls from other threads into Messages with fixed codes and replays them on the handler's
 * looper against the TrimPlayerThread, so every player change runs in posting order on one thread.
 * Requests with several values travel as small holder objects in msg.obj, plain ints in arg1 and
 * arg2, and booleans as 1 or 0 in arg1. Messages that reach handleMessage after getTarget()
 * returns null are dropped.
 */
package com.fenriro.sdk.ve.player;

import android.os.Message;
import android.util.Range;

import androidx.annotation.NonNull;

import java.util.List;

import unnamed.BooleanIntConverter;
import unnamed.ServiceUuidProvider;
import unnamed.VideoRange;

public class TrimPlayerHandler extends BasePlayerHandler<TrimPlayerThread> {

    TrimPlayerHandler(@NonNull TrimPlayerThread player) {
        super(player);
    }

    public void postRemoveWindow(int windowIndex) {
        // The int is boxed into msg.obj rather than arg1, so handleMessage reads it back with an
        // Integer cast under code 800.
        sendMessage(obtainMessage(800, windowIndex));
    }

    public void postAddWindows(@NonNull List<VideoRange> newVideos) {
        sendMessage(obtainMessage(600, newVideos));
    }

    public void postPlayWhenReady(boolean playWhenReady) {
        BooleanIntConverter.booleanToInt(playWhenReady);
        // The flag is carried as 1 or 0 in arg1, and handleMessage decodes it with
        // BooleanIntConverter.isPositive.
        sendMessage(obtainMessage(400, playWhenReady ? 1 : 0, 0));
    }

    public void postSetSource(com.fenriro.sdk.core.Rotation source, @NonNull ServiceUuidProvider config) {
        sendMessage(obtainMessage(900, new SourceRequest(source, config)));
    }

    public void postSwapWindows(int positionA, int positionB) {
        sendMessage(obtainMessage(500, positionA, positionB));
    }

    public void postExitTrimMode() {
        sendMessage(obtainMessage(100));
    }

    public void postEnterTrimMode(int trimWindow) {
        // Only arg1 is read back under code 200; the -1 in arg2 is not used by handleMessage.
        sendMessage(obtainMessage(200, trimWindow, -1));
    }

    public void postTrimRange(Range<Long> rangeMs, long positionMs, boolean seekOnApply, @NonNull ServiceUuidProvider config, boolean playOnApply) {
        // Dropping any queued but unhandled trim request first collapses a burst of range updates
        // to the latest one, e.g. three posts before the looper runs result in a single
        // applyTrimRange call.
        removeMessages(300);
        sendMessage(obtainMessage(300, new TrimRangeRequest(rangeMs, positionMs, seekOnApply, config, playOnApply)));
    }

    public void postReplaceVideo(@NonNull VideoRange newVideoItem) {
        sendMessage(obtainMessage(700, newVideoItem));
    }

    @Override
    public void handleMessage(Message msg) {
        // The base handler processes the message first; after that, a null player means there is
        // no target and the message is ignored.
        super.handleMessage(msg);
        final TrimPlayerThread player = getTarget();
        if (player == null) {
            return;
        }

        // Codes not listed here fall through without effect.
        switch (msg.what) {
            case 600:
                player.addWindows((List<VideoRange>) msg.obj);
                break;

            case 400:
                player.setPlayWhenReady(BooleanIntConverter.isPositive(msg.arg1));
                break;

            case 800:
                player.removeWindow((Integer) msg.obj);
                break;

            case 900:
                final SourceRequest request = (SourceRequest) msg.obj;
                player.setRotation(request.source, request.config);
                break;

            case 500:
                player.swapWindows(msg.arg1, msg.arg2);
                break;

            case 300:
                final TrimRangeRequest trimRangeRequest = (TrimRangeRequest) msg.obj;
                player.applyTrimRange(trimRangeRequest.range, trimRangeRequest.position, trimRangeRequest.seekOnApply, trimRangeRequest.config, trimRangeRequest.playOnApply);
                break;

            case 200:
                player.enterTrimMode(msg.arg1);
                break;

            case 100:
                player.exitTrimMode();
                break;

            case 700:
                player.replaceVideo((VideoRange) msg.obj);
                break;
        }
    }

    /**
     * Bundles the two arguments of postSetSource so they fit in a single msg.obj.
     */
    private static class SourceRequest {
        final com.fenriro.sdk.core.Rotation source;
        final ServiceUuidProvider config;

        SourceRequest(com.fenriro.sdk.core.Rotation source, ServiceUuidProvider config) {
            this.source = source;
            this.config = config;
        }
    }

    /**
     * Carries all postTrimRange arguments in one msg.obj. It is built once per post and read only
     * by handleMessage.
     */
    private static class TrimRangeRequest {
        final Range<Long> range;
        long position;
        boolean seekOnApply;
        boolean playOnApply;
        final ServiceUuidProvider config;

        TrimRangeRequest(Range<Long> range, long position, boolean seekOnApply, ServiceUuidProvider config, boolean playOnApply) {
            this.range = range;
            this.position = position;
            this.seekOnApply = seekOnApply;
            this.playOnApply = playOnApply;
            this.config = config;
        }
    }
}
