/*
 * Wraps a playback engine built from a list of VideoRecords and keeps an OverlayRenderer of
 * MusicEffects in step with it. MediaTimeline turns the player's window-and-position pairs into
 * one timeline position, so seeking, playing and syncing the overlays use the same clock as the
 * video. setSurface builds the player and must run before most calls have any effect; the stored
 * volume and play flag are applied when it runs. State changes from the player pause the overlays
 * and notify the registered Notifier.
 */
package com.fenriro.sdk.ve.player;

import android.content.Context;
import android.opengl.Matrix;
import android.os.ParcelUuid;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.ve.media.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import unnamed.Recorder;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import unnamed.TimeBundle;
import unnamed.MediaTimeline;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import unnamed.VideoRecord;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.C;

public class ExoVideoPlayer implements VideoPlayer {
    /**
     * A 4x4 matrix that stays identity until the first video size callback rebuilds it.
     * getTransformMatrix hands out this same array.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * A copy of the records for the current player, also given to timeMapper so that window
     * positions map to timeline positions.
     */
    private final List<VideoRecord> videoSources = new ArrayList<>();
    /**
     * Mirrors the effects held by overlayRenderer, so their volumes can be restored in stop and
     * zeroed in reset.
     */
    private final List<MusicEffect> overlays = new ArrayList<>();
    private final MediaTimeline timeMapper = new MediaTimeline();
    private final boolean seekToStartOnAdd;
    private OverlayRenderer overlayRenderer;
    private Context context;
    private SimpleExoPlayer player;
    /**
     * Kept even when there is no player, and applied when setSurface builds one.
     */
    private float volume = 1f;
    /**
     * The stored play flag, reused when a new player or overlay renderer is created.
     */
    private boolean playWhenReady;
    private Notifier playerListener;

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // On state 4 the overlays are paused and the Notifier runs.
            if (state == Player.STATE_ENDED) {
                if (overlayRenderer != null) {
                    overlayRenderer.pause();
                }

                if (playerListener != null) {
                    playerListener.run();
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // When reason is 0 and player.getCurrentWindowIndex() returns 0, the overlays rewind so their timeline
            // restarts with the video.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && player.getCurrentWindowIndex() == 0) {
                if (overlayRenderer != null) {
                    overlayRenderer.rewind();
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The Notifier runs every time play-when-ready turns false, including after pause().
            if (!playWhenReady) {
                if (playerListener != null) {
                    playerListener.run();
                }
            }
        }
    };

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Rebuilds the shared matrix for the new width and height each time this callback
            // fires.
            MatrixUtils.buildAspectMatrix(0, width, height, transformMatrix);
        }
    };

    public ExoVideoPlayer(@NonNull Context context, @NonNull Recorder recorder) {
        Matrix.setIdentityM(transformMatrix, 0);
        this.context = context;
        // Read once, so later changes on the recorder are not picked up.
        seekToStartOnAdd = recorder.getPressed();
    }

    private void addOrReplaceOverlay(MusicEffect overlay) {
        for (int i = 0; i < overlays.size(); i++) {
            // Replacing in place keeps the effect's position in the list; an effect with a new id
            // is appended at the end.
            if (Objects.equals(overlays.get(i).getUuid(), overlay.getUuid())) {
                overlays.set(i, overlay);
                return;
            }
        }
        overlays.add(overlay);
    }

    private void removeOverlayById(ParcelUuid id) {
        MusicEffect musicEffect = null;
        for (int i = 0; i < overlays.size(); i++) {
            if (Objects.equals(overlays.get(i).getUuid(), id)) {
                musicEffect = overlays.get(i);
                break;
            }
        }
        // Only the first overlay with that id is removed.
        if (musicEffect != null)
            overlays.remove(musicEffect);
    }

    private long getTimelinePosition() {
        if (player != null) {
            // Maps the player's current window and position to one timeline position, or returns 0
            // when no player exists.
            return timeMapper.toAbsolutePosition(player.getCurrentWindowIndex(), (int) player.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public void setEffects(List<MusicEffect> effects) {
        overlays.clear();
        overlays.addAll(effects);

        if (overlayRenderer != null) {
            // The previous renderer is released and replaced by a fresh one holding the full list,
            // so no effect is added twice.
            overlayRenderer.release();
        }
        overlayRenderer = new OverlayRenderer(context);
        overlayRenderer.setEffects(overlays);
        if (playWhenReady) {
            overlayRenderer.play(getTimelinePosition());
        }
    }

    @Override
    public void setMuted(boolean mute) {
        if (player != null) {
            // Besides setting the mute value, this also starts playback and the overlays; without
            // a player the call does nothing.
            player.setRepeatMode(mute ? 2 : 0);
            player.setPlayWhenReady(true);
            playWhenReady = true;

            if (overlayRenderer != null) {
                overlayRenderer.play(getTimelinePosition());
            }
        }
    }

    @Override
    public void start() {
        overlays.clear();
        // Empties the overlay list and releases the renderer; release() relies on this for its
        // cleanup.
        if (overlayRenderer != null) {
            overlayRenderer.release();
            overlayRenderer = null;
        }
    }

    @Override
    public void setMusicEffect(MusicEffect effect) {
        addOrReplaceOverlay(effect);

        if (overlayRenderer != null) {
            overlayRenderer.addEffect(effect);

            // With seekToStartOnAdd set, adding an effect moves the player to window 0, position
            // 0, through the same call setIndices uses.
            if (seekToStartOnAdd && player != null) {
                player.seekTo(0, 0);
            }

            if (player != null && playWhenReady) {
                overlayRenderer.play(getTimelinePosition());
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
        this.volume = volume;
    }

    @Override
    public void setResolutionProvider(SeekStrategy provider) {
        SeekParameters renderPositionOffsetStrategy;
        // FAST, ACCURATE and any other value each pick a different SeekParameters constant, and the overlay
        // renderer receives the same one.
        switch (provider) {
            case FAST:
                renderPositionOffsetStrategy = SeekParameters.CLOSEST_SYNC;
                break;
            case ACCURATE:
                renderPositionOffsetStrategy = SeekParameters.EXACT;
                break;
            default:
                renderPositionOffsetStrategy = SeekParameters.DEFAULT;
                break;
        }
        if (player != null) {
            player.setSeekParameters(renderPositionOffsetStrategy);
        }

        if (overlayRenderer != null) {
            overlayRenderer.setSeekParameters(renderPositionOffsetStrategy);
        }
    }

    @Override
    public void stop() {
        // Restores each overlay's own volume and the stored player volume, undoing reset() without
        // losing the saved values.
        for (MusicEffect overlay : overlays) {
            setEffectVolume(overlay.getUuid(), overlay.getVolume());
        }

        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void setSurface(@NonNull Surface surface, @NonNull List<VideoRecord> videosSources) {
        if (player != null) {
            // Any earlier player is passed to the same call release() uses before a new one is
            // built.
            player.release();
        }

        videoSources.clear();
        this.videoSources.addAll(videosSources);

        // The mapper sees the records in the same order in which the media items are added below.
        timeMapper.setSources(this.videoSources);

        final DefaultTrackSelector renderer = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "examplesdk"));
        final ConcatenatingMediaSource trackSelector = new ConcatenatingMediaSource(true, new MediaSource[]{});
        final ProgressiveMediaSource.Factory msfb = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // One media item per record, in list order.
        for (VideoRecord video : videosSources) {
            MediaItem mediaItem = MediaItem.fromUri(video.getFileUri());
            trackSelector.addMediaSource(msfb.createMediaSource(mediaItem));
        }

        final SimpleExoPlayer.Builder b = new SimpleExoPlayer.Builder(context);
        b.setTrackSelector(renderer);
        player = b.build();

        player.setMediaSource(trackSelector);
        player.prepare();

        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setVideoSurface(surface);
        // The stored volume and play flag carry over from before the player existed.
        player.setVolume(volume);
        player.addVideoListener(videoListener);

        player.addListener(eventListener);
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void setEffectVolume(@NonNull ParcelUuid id, float volume) {
        if (overlayRenderer != null) {
            overlayRenderer.setEffectVolume(id, volume);
        }
    }

    @Override
    public void setIndices(int[] params) {
        // params[0] is the window index and params[1] is the position within it; any extra entries
        // are ignored.
        if (params.length < 2) {
            throw new RuntimeException("Wrong SEEK params");
        }
        final int windowIndex = params[0];
        final int windowPosition = params[1];

        if (player != null) {
            player.seekTo(windowIndex, windowPosition);
        }

        if (overlayRenderer != null) {
            // The overlays seek to the mapped timeline position even when no player exists.
            final long timelinePosition = timeMapper.toAbsolutePosition(windowIndex, windowPosition);
            overlayRenderer.seekTo(timelinePosition);
        }
    }

    @Override
    public void setListener(@NonNull TimeBundle params) {
        if (overlayRenderer != null) {
            // Converts the window-and-position pair to a timeline offset and syncs only the
            // overlays; the player is not moved.
            final int position = timeMapper.getPositionMs(params);
            overlayRenderer.syncTo(position);
        }
    }

    @Override
    public void reset() {
        // Silences the overlays and the player without changing the stored volumes, which stop()
        // reapplies.
        for (MusicEffect overlay : overlays) {
            setEffectVolume(overlay.getUuid(), 0f);
        }
        if (player != null) {
            player.setVolume(0f);
        }
    }

    @Override
    @Nullable
    public WindowPositionDuration getPlayerState() {
        if (player != null) {
            // Values are narrowed to int, and a duration not known yet gives -1; null is returned
            // before setSurface runs or after release.
            final long duration = player.getDuration();
            return new WindowPositionDuration(
                    player.getCurrentWindowIndex(),
                    (int) player.getCurrentPosition(),
                    duration == C.TIME_UNSET ? -1 : (int) duration
            );
        }
        return null;
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            // Moves the player to window 0, position 0, and rewinds the overlays so that both
            // restart together.
            player.seekTo(0, 0);
        }
        if (overlayRenderer != null) {
            overlayRenderer.rewind();
        }
    }

    @Override
    public void setCallback(Notifier listener) {
        playerListener = listener;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            // The flag is cleared only when a player exists, but the overlays are paused in either
            // case.
            playWhenReady = false;
        }
        if (overlayRenderer != null) {
            overlayRenderer.pause();
        }
    }

    @Override
    @Nullable
    public TimeBundle getListener() {
        if (player != null) {
            final int currentWindowIndex = player.getCurrentWindowIndex();
            // The position is clamped to the duration: with a duration of 4000 and a current
            // position of 4010, 4000 is reported.
            final long duration = player.getDuration();
            final int currentWindowPosition = (int) (duration == C.TIME_UNSET
                    ? player.getCurrentPosition()
                    : Math.min(duration, player.getCurrentPosition()));
            return new TimeBundle(currentWindowIndex, currentWindowPosition);
        }
        return null;
    }

    @Override
    public void setTrackId(ParcelUuid id) {
        // The effect is removed from both the local list and the renderer, so the two stay in
        // step.
        removeOverlayById(id);
        if (overlayRenderer != null) {
            overlayRenderer.removeEffect(id);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        start();
        // After this, the calls that check for a player do nothing until setSurface builds a new
        // one.
        player = null;
    }

    @Override
    @NonNull
    public float[] getTransformMatrix() {
        // The internal array itself is returned, so callers see later aspect updates.
        return transformMatrix;
    }
}
