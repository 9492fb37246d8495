/*
 * Turns calls from any thread into numbered messages for a PlayerThread, and handleMessage
 * dispatches each one to a PlayerThread method on the handler's thread. The thread is held through
 * WeakRefHandler, and messages are dropped once getTarget returns null. Integers ride in arg1 and
 * arg2, objects in obj. Several senders first remove pending messages of the same code, so only
 * the newest request of that kind stays queued.
 */
package com.fenriro.sdk.ve.player;

import android.os.Message;
import android.os.ParcelUuid;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.UUID;

import static unnamed.BooleanIntConverter.booleanToInt;
import static unnamed.BooleanIntConverter.isPositive;

import unnamed.Identifiable;
import unnamed.TimelineEntry;
import unnamed.VideoRecord;
import unnamed.WeakRefHandler;

public class PlayerThreadHandler extends WeakRefHandler<PlayerThread> {

    PlayerThreadHandler(@NonNull PlayerThread thread) {
        super(thread);
    }

    /**
     * Media messages share code 11, and arg1 carries the source passed to setEffect: 0 here, 4
     * from start, 2 from end, 3 from top, 1 from bottom.
     */
    public void sendMedia(Identifiable source) {
        sendMessage(obtainMessage(11, 0, 0, source));
    }

    /**
     * Entry messages use code 19 with the same arg1 source values, passed to setEffectTrack.
     */
    public void sendEntry(TimelineEntry action) {
        sendMessage(obtainMessage(19, 0, 0, action));
    }

    public void sendMediaFromStart(@NonNull Identifiable source) {
        sendMessage(obtainMessage(11, 4, 0, source));
    }

    public void sendEntryFromStart(@NonNull TimelineEntry action) {
        sendMessage(obtainMessage(19, 4, 0, action));
    }

    public void sendFrameRequest(@NonNull MusicEffect request) {
        sendMessage(obtainMessage(7, request));
    }

    public void sendMediaFromEnd(@NonNull Identifiable source) {
        sendMessage(obtainMessage(11, 2, 0, source));
    }

    public void sendMediaFromTop(@NonNull Identifiable source) {
        sendMessage(obtainMessage(11, 3, 0, source));
    }

    public void sendEntryFromTop(@NonNull TimelineEntry action) {
        sendMessage(obtainMessage(19, 3, 0, action));
    }

    public void sendMediaFromBottom(@NonNull Identifiable source) {
        sendMessage(obtainMessage(11, 1, 0, source));
    }

    public void sendEntryFromBottom(@NonNull TimelineEntry action) {
        sendMessage(obtainMessage(19, 1, 0, action));
    }

    /**
     * sync travels as arg2 set to 1 or 0 and is read back as arg2 == 1.
     */
    public void sendRemoveByUuid(int source, UUID uuid, boolean sync) {
        sendMessage(obtainMessage(16, source, sync ? 1 : 0, uuid));
    }

    public void sendStop() {
        sendMessage(obtainMessage(15));
    }

    public void sendSelectUuid(ParcelUuid selectedId) {
        sendMessage(obtainMessage(24, selectedId));
    }

    public void sendStopPlayback() {
        sendMessage(obtainMessage(26));
    }

    /**
     * Pending code-5 messages are dropped first, so repeated calls leave a single refreshFrame
     * queued.
     */
    public void sendSeekStart() {
        removeMessages(5);
        sendMessage(obtainMessage(5));
    }

    public void sendPlay() {
        sendMessage(obtainMessage(18));
    }

    public void sendPause() {
        sendMessage(obtainMessage(21));
    }

    public void sendLooping(boolean looping) {
        sendMessage(obtainMessage(29, looping));
    }

    /**
     * The boolean is packed into arg1 with booleanToInt and unpacked with booleanFromInt on
     * receipt.
     */
    public void sendMute(boolean mute) {
        sendMessage(obtainMessage(9, booleanToInt(mute), 0));
    }

    /**
     * Drops any queued volume change so only the latest one is applied; the boolean is boxed into
     * obj.
     */
    public void sendVolume(int volume, boolean max) {
        removeMessages(8);
        sendMessage(obtainMessage(8, volume, 0, max));
    }

    public void sendSpeed(SeekStrategy strategy) {
        sendMessage(obtainMessage(25, strategy));
    }

    public void sendRate(float rate) {
        // The float is boxed into obj and unboxed by the Float cast on the receiving side.
        sendMessage(obtainMessage(23, rate));
    }

    public void sendSurface(@NonNull Surface surface) {
        sendMessage(obtainMessage(2, surface));
    }

    /**
     * ratio travels in arg1 next to the listener in obj.
     */
    public void sendListenerUpdate(PlaybackListener listener, int ratio) {
        sendMessage(obtainMessage(14, ratio, 0, listener));
    }

    public void sendSources(List<VideoRecord> files) {
        // The list reference itself is queued, so the receiving thread sees the same list object.
        sendMessage(obtainMessage(6, files));
    }

    public void sendPrepare() {
        sendMessage(obtainMessage(10));
    }

    public void sendTracks(@NonNull List<MusicEffect> request) {
        sendMessage(obtainMessage(27, request));
    }

    public void sendReset() {
        sendMessage(obtainMessage(4));
    }

    public void sendSeekEnd() {
        sendMessage(obtainMessage(30));
    }

    public void sendFlush() {
        sendMessage(obtainMessage(13));
    }

    public void sendClear() {
        sendMessage(obtainMessage(12));
    }

    public void sendReleaseEffects() {
        sendMessage(obtainMessage(17));
    }

    /**
     * Clears everything still queued, then queues release (1) ahead of quit (0), so release always
     * runs before quit.
     */
    public void sendQuit() {
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(1));
        sendMessage(obtainMessage(0));
    }

    @Override
    public void handleMessage(Message msg) {
        // A null target means the PlayerThread has been collected, and the message is ignored.
        PlayerThread playerThread = getTarget();
        if (playerThread != null) {
            switch (msg.what) {
                case 0: {
                    playerThread.stopThread();
                } break;
                case 1: {
                    playerThread.release();
                } break;
                case 14: {
                    PlaybackListener listener = (PlaybackListener) msg.obj;
                    playerThread.handleUiState(listener, msg.arg1);
                } break;
                case 2: {
                    playerThread.handleSurfaceCreated((Surface) msg.obj);
                } break;
                case 3: {
                    playerThread.handleSurfaceChanged(msg.arg1, msg.arg2);
                } break;
                case 4: {
                    playerThread.handleSurfaceDestroyed();
                } break;
                case 13: {
                    playerThread.suspendEffects();
                } break;
                case 12: {
                    playerThread.resetEffects();
                } break;
                case 30: {
                    playerThread.refreshEffects();
                } break;
                case 8: {
                    playerThread.selectTrack(msg.arg1, (Boolean) msg.obj);
                } break;
                case 9: {
                    playerThread.handlePlay(isPositive(msg.arg1));
                } break;
                case 10: {
                    playerThread.handlePause();
                } break;
                case 5: {
                    playerThread.updateFrame();
                } break;
                case 18: {
                    playerThread.notifyFrameAvailable();
                } break;
                case 6: {
                    playerThread.tryStartPlayer((List<VideoRecord>) msg.obj);
                } break;
                case 11: {
                    playerThread.setEffect(msg.arg1, (Identifiable) msg.obj);
                } break;
                case 19: {
                    playerThread.setEffectTrack(msg.arg1, (TimelineEntry<?>) msg.obj);
                } break;
                case 16: {
                    playerThread.removeEffect(msg.arg1, (UUID) msg.obj, msg.arg2 == 1);
                } break;
                case 24: {
                    playerThread.removeEffectById((ParcelUuid) msg.obj);
                } break;
                case 20: {
                    // Intensity arrives as an int scaled by 10000, so arg1 5000 becomes 0.5f.
                    playerThread.setEffectIntensity((ParcelUuid) msg.obj, msg.arg1 / 10000.0F);
                } break;
                case 15: {
                    playerThread.clearEffects();
                } break;
                case 21: {
                    playerThread.prefetchFrame();
                } break;
                case 7: {
                    playerThread.setOutput((MusicEffect) msg.obj);
                } break;
                case 27: {
                    playerThread.setOutputs((List<MusicEffect>) msg.obj);
                } break;
                case 23: {
                    playerThread.setSpeed((Float) msg.obj);
                } break;
                case 29: {
                    playerThread.setPlaying((Boolean) msg.obj);
                } break;
                case 25: {
                    playerThread.setPlaybackCallback((SeekStrategy) msg.obj);
                } break;
                case 17: {
                    playerThread.releaseEffects();
                } break;
                case 26: {
                    playerThread.stopPlayback();
                } break;
                default: {
                    // A code with no case fails immediately instead of being dropped.
                    throw new RuntimeException("Unknown message " + msg.what);
                }
            }
        }
    }

    /**
     * Cancels queued refreshes, then queues code 3 with the window index and position in arg1 and
     * arg2, followed by two refreshFrame messages. All three run in that order on the same queue.
     */
    public void sendSeek(int windowIndex, int position) {
        removeMessages(5);
        sendMessage(obtainMessage(3, windowIndex, position));
        sendMessage(obtainMessage(5));
        sendMessage(obtainMessage(5));
    }
}
