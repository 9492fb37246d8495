/*
 * Drives playback of a list of VideoRanges in two modes and keeps the played position inside each
 * item's trim range. TrimPlayerHandler delivers commands on the worker thread. Every new frame
 * enters onFrameAvailable, which either walks the items in preview order or loops the single
 * trimmed item, depending on the mode, and reports positions and window changes to
 * PlayerCallbacks. The videos list holds the trim ranges and rotations this class reads, while the
 * base class keeps its own copy of the items, so every edit updates both.
 */
package com.fenriro.sdk.ve.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ServiceUuidProvider;
import unnamed.VideoRange;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The class abstracts and controls the exoplayer in trimmer mode.
 */
public class TrimPlayerThread extends BasePlayerThread<TrimPlayerHandler, VideoRange> {

    /**
     * This is 5000 ms. MAX_WINDOW_MS is twice that, 10000 ms, and both are passed to the builder
     * in createTrackSelector.
     */
    private static final int DEFAULT_WINDOW_MS = (int) TimeUnit.SECONDS.toMillis(5L);
    private static final int MAX_WINDOW_MS = DEFAULT_WINDOW_MS * 2;

    private final PlayerCallbacks listener;
    private final SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * This is the caller's list itself, not a copy, so add, remove, swap and replace edits made
     * here are also seen by whoever passed it in.
     */
    private final List<VideoRange> videos;

    /**
     * The last window whose rotation was applied in preview mode; -1 forces the next frame to
     * apply it again.
     */
    private int previousWindow = -1;
    /**
     * Index of the window being trimmed, and -1 outside trim mode. onFrameAvailable throws in trim
     * mode if it is still -1.
     */
    private int trimWindow = -1;
    /**
     * The last window index reported to the listener. It is compared on each frame so that
     * notifyWindowChanged fires only when the window changes.
     */
    private int currentWindow = -1;

    // 0 - preview mode, 1 - trim mode
    private int mode = 0;
    /**
     * Mirrors the flag last handed to the player. While it is true, each frame that did not cause
     * a jump reports its position.
     */
    private boolean playWhenReady;

    public TrimPlayerThread(@NonNull Context context, @NonNull SurfaceHolder surfaceHolder, @NonNull PlayerCallbacks listener, @NonNull List<VideoRange> videos, @NonNull Size previewSize) {
        // The base class receives its own copy of the items, so later edits must be mirrored
        // through appendItems, removeItem and moveItem.
        super(context, surfaceHolder, new ArrayList<>(videos), previewSize);

        this.videos = videos;
        this.listener = listener;

        // Kept in a field so createFrameListener always returns the same listener instance.
        frameListener = surfaceTexture -> onFrameAvailable(surfaceTexture);
    }

    /**
     * Keeps the preview position inside the trim range of the window. Before the trim start
     * it seeks to the trim start, after the trim end it seeks to the trim start of the next window.
     * @return true if player position was moved outside of trim boundaries
     */
    private boolean handlePreviewRange(long windowPositionMs, int windowIndex) {
        // Assumes windowIndex is a valid index into videos; an out-of-range index throws.
        final VideoRange currentWindow = videos.get(windowIndex);
        long startWindowPositionMs = currentWindow.getStartMs();
        Log.d("TrimPlayerThread", "handlePlayingInPreviewRanges, windowPositionMs = " + windowPositionMs + ", window = " + windowIndex
                + ", range = [" + startWindowPositionMs + ";" + currentWindow.getEndMs() + "]"
                + ", duration = " + currentWindow.getRecord().getDurationMs() + ", rotation = " + rotation);

        // the position is before the trim start, change position
        if (windowPositionMs < startWindowPositionMs) {
            player.seekTo(windowIndex, startWindowPositionMs);
            seekTo(startWindowPositionMs);
            return true;
        }

        // the position is after the trim end, change position
        if ((windowPositionMs > currentWindow.getEndMs())) {
            // After the last item, playback wraps to the first: with three items, leaving the
            // range of index 2 jumps to the trim start of index 0.
            final int newWindow = windowIndex == videos.size() - 1 ? 0 : windowIndex + 1;
            long newWindowPositionMs = videos.get(newWindow).getStartMs();
            player.seekTo(newWindow, newWindowPositionMs);
            seekTo(newWindowPositionMs);
            return true;
        }

        return false;
    }

    /**
     * Seeks back to the trim start once the position leaves the trim range of the trimmed window.
     */
    private boolean handleTrimPlayback(long playerPositionMs) {
        // Precondition: trimWindow is set, which onFrameAvailable checks before calling this
        // method.
        final VideoRange trimRecord = videos.get(trimWindow);

        long startPosition = playerPositionMs;
        final long record1Start = trimRecord.getStartMs();
        final long record1End = trimRecord.getEndMs();
        Log.d("TrimPlayerThread", "handlePlayingInTrimmerRanges: window = " + trimWindow + ", position = " + playerPositionMs
                + ", range = [" + record1Start + "," + record1End + "], rotation = " + rotation);
        // The 33 ms margin is added before both comparisons. With a range of [1000, 5000],
        // position 960 gives 993 and jumps back, and 4970 gives 5003 and also jumps back, while
        // 4960 gives 4993 and stays.
        if (startPosition + 33 < record1Start || startPosition + 33 > record1End) {
            player.seekTo(record1Start);
            seekTo(record1Start);
            return true;
        }

        return false;
    }

    private void onFrameAvailable(SurfaceTexture obj) {
        // restart preview playback mode when the user moved out of restricted time range
        try {
            // If the texture cannot be updated, the frame is skipped entirely, including the range
            // checks and the render request.
            obj.updateTexImage();
        } catch (Exception e) {
            Log.e("TrimPlayerThread", " ERROR on updateTexImage. E = " + e.getMessage());
            return;
        }

        if (player != null) {
            // The position is truncated to int before it is passed to the range handlers.
            int currentPositionMs = (int) player.getCurrentPosition();
            boolean wasMovedOutside;

            switch (mode) {
                case 1:
                    if (trimWindow == -1) {
                        throw new IllegalStateException("Invalid window to trim!");
                    }

                    wasMovedOutside = handleTrimPlayback(currentPositionMs);
                    break;

                case 0:
                    final int windowIndex = player.getCurrentWindowIndex();
                    // Rotation is recomputed only when the window changes, not on every frame.
                    if (windowIndex != previousWindow) {
                        updateWindowRange(windowIndex);
                        previousWindow = windowIndex;
                    }

                    wasMovedOutside = handlePreviewRange(currentPositionMs, windowIndex);

                    if (currentWindow != windowIndex) {
                        currentWindow = windowIndex;
                        notifyWindowChanged(currentWindow);
                    }
                    break;

                default:
                    throw new IllegalStateException("Not supported mode = " + mode);
            }

            // A frame that caused a jump has already reported the target position, so the current
            // position is reported only when no jump happened.
            if (playWhenReady && !wasMovedOutside) {
                seekTo(currentPositionMs);
            }
        }
        handler.requestDraw();
    }

    private void seekTo(long positionMs) {
        // Only reports the position to the listener; the player itself is moved by the calls made
        // next to this one.
        listener.postPosition(positionMs);
    }

    private void notifyWindowChanged(int newWindowIndex) {
        // Window changes are reported only in preview mode; in trim mode the call just logs a
        // warning.
        if (mode != 0) {
            Log.w("TrimPlayerThread", "Mode = " + mode + " does not support notifying player window changes.");
            return;
        }

        Log.d("TrimPlayerThread", "notifyWindowChanged = " + newWindowIndex);
        listener.postProgress(newWindowIndex);
    }

    @NonNull
    @Override
    public SurfaceTexture.OnFrameAvailableListener createFrameListener() {
        return frameListener;
    }

    @Override
    protected void onPlayerReady(@NonNull SimpleExoPlayer player) {
        // Starts at the trim start of whatever window the player reports as current, then
        // announces that window.
        currentWindow = player.getCurrentWindowIndex();
        player.setSeekParameters(SeekParameters.EXACT);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);

        player.seekTo(currentWindow, videos.get(currentWindow).getStartMs());

        notifyWindowChanged(currentWindow);
    }

    @Override
    protected LoadControl createTrackSelector() {
        // Passes true and 65536 to DefaultAllocator.
        DefaultAllocator allocator = new DefaultAllocator(true, 65536);

        final DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        // The arguments are 5000, 10000, 5000 and 5000 ms.
        builder.setBufferDurationsMs(DEFAULT_WINDOW_MS, MAX_WINDOW_MS, DEFAULT_WINDOW_MS, DEFAULT_WINDOW_MS);
        builder.setAllocator(allocator);
        builder.setTargetBufferBytes(-1);
        builder.setPrioritizeTimeOverSizeThresholds(true);
        return builder.build();
    }

    @Override
    void setRotation(com.fenriro.sdk.core.Rotation rotation, @NonNull ServiceUuidProvider videoItem) {
        super.setRotation(rotation, videoItem);
    }

    @Override
    protected void startPlayer() {
        super.startPlayer();
        // Set after the base start so that later calls such as addWindows keep playback on.
        playWhenReady = true;
    }

    void addWindows(List<VideoRange> newVideos) {
        // The new items go to both this list and the base class's list in the same order, and then
        // the stored play flag is reapplied.
        videos.addAll(newVideos);
        appendItems(newVideos);
        setPlayWhenReady(playWhenReady);
    }

    @NonNull
    @Override
    @WorkerThread
    protected TrimPlayerHandler createHandler() {
        return new TrimPlayerHandler(this);
    }

    void removeWindow(int index) {
        // The index must be valid for both lists; List.remove throws IndexOutOfBoundsException
        // otherwise.
        videos.remove(index);
        removeItem(index);
        // forces the window range to be updated on the next frame
        previousWindow = -1;
    }

    void setPlayWhenReady(boolean playWhenReady) {
        // Before a player exists the call has no effect, and the flag is not stored either.
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
            this.playWhenReady = playWhenReady;
        }
    }

    void swapWindows(int fromIndex, int toIndex) {
        // Collections.swap is symmetric, so the order of the two indices does not matter here.
        Collections.swap(videos, toIndex, fromIndex);
        moveItem(fromIndex, toIndex);
    }

    void exitTrimMode() {
        // There is nothing to undo when already in preview mode.
        if (mode == 0) {
            return;
        }

        mode = 0;
        trimWindow = -1;
        // Rotation goes back to the first item's value before the base items are restored and the
        // player is reloaded.
        rotation = videos.get(0).getSettings();
        reloadItems();
    }

    void enterTrimMode(int trimWindow) {
        mode = 1;
        this.trimWindow = trimWindow;
        selectItem(trimWindow);
        // The window's rotation is applied right away, because onFrameAvailable updates rotation
        // only in preview mode.
        updateWindowRange(this.trimWindow);
    }

    void applyTrimRange(Range<Long> rangeMs, long posMs, boolean seekOnApply, @NonNull ServiceUuidProvider config, boolean playOnApply) {
        // Trim ranges can change only in trim mode; otherwise the request is logged and dropped
        // without a render.
        if (mode != 1) {
            Log.w("TrimPlayerThread", "Mode = " + mode + " does not support video trim range changes.");
            return;
        }

        VideoRange trimmedVideoRecord = null;
        // The first item whose record has the same service UUID as config is updated. With no
        // match, only a render is requested.
        for (VideoRange video : videos) {
            if (video.getRecord().getServiceUuid().equals(config.getServiceUuid())) {
                trimmedVideoRecord = video;
                break;
            }
        }

        Log.d("TrimPlayerThread", "handleTrimRange trimmedVideoRecord = " + trimmedVideoRecord + ", range = " + rangeMs);

        //noinspection ConstantConditions
        if (trimmedVideoRecord != null) {
            trimmedVideoRecord.setStartMs(rangeMs.getLower());
            trimmedVideoRecord.setEndMs(rangeMs.getUpper());

            if (seekOnApply) {
                // Applying with a seek pauses playback and clears the stored flag, so the frame
                // handler stops reporting positions.
                playWhenReady = false;
                player.setPlayWhenReady(false);
                // The seek target is capped 48 ms before the end: with a duration of 10000 and a
                // posMs of 12000 it becomes 9952, while a posMs of 3000 stays 3000.
                long max = player.getDuration() - 48;
                long pos = Math.min(posMs, max);
                player.seekTo(pos);
            } else {
                // Without a seek, the play state follows playOnApply.
                player.setPlayWhenReady(playOnApply);
                playWhenReady = playOnApply;
            }
        }

        handler.requestDraw();
    }

    protected void updateWindowRange(int windowIndex) {
        try {
            // An out-of-range index is printed and swallowed, leaving the rotation unchanged.
            rotation = videos.get(windowIndex).getSettings();
            updateMatrices();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the video with the same id in the list.
     */
    void replaceVideo(@NonNull VideoRange newVideoItem) {
        // find a video with the id and replace
        for (int i = 0; i < videos.size(); i++) {
            VideoRange videoItem = videos.get(i);
            if (videoItem.getRecord().getServiceUuid().equals(newVideoItem.getRecord().getServiceUuid())) {
                videos.set(i, newVideoItem);
                break;
            }
        }
    }
}
