/*
 * Keeps the edit state for a worker thread: an Effects holding a speed stack and a visual stack,
 * plus a MediaTimeline that turns the player's current frame into absolute milliseconds. Entries
 * come in through addMedia and addEffect, keyed by an int source, and leave by uuid or through
 * clearPendingEntries. After every change, notifyListener pushes the whole Effects to the player
 * with updateConfig and, when asked, to the PlaybackListener; the listener gets a Timeline that
 * only the main thread fills, with copies of the worker's stacks. undo and redo take the top of one
 * stack and push it back rebased to the current frame.
 */
package com.fenriro.sdk.ve.player;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import unnamed.DrawableSource;
import unnamed.Timeline;
import unnamed.Identifiable;
import unnamed.MediaTimeline;
import unnamed.SpeedEffect;
import unnamed.SpeedSource;
import unnamed.TimeBundle;
import unnamed.TimelineEntry;
import unnamed.VideoRecord;
import unnamed.VisualEffect;

@WorkerThread
class UndoRedoController {
    private final PlaybackController player;
    private final MediaTimeline timeline = new MediaTimeline();
    private final Timeline actionStacks = new Timeline();
    private final Timeline published = new Timeline();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlaybackListener listener;

    UndoRedoController(@NonNull PlaybackController player) {
        this.player = player;
    }

    /**
     * The player always gets the new config; the listener hears only when sync is true.
     */
    private void notifyListener(boolean sync) {
        player.updateConfig(actionStacks);
        var visual = new ArrayList<>(actionStacks.getVisualStack());
        var speed = new ArrayList<>(actionStacks.getSpeedStack());
        var listener = this.listener;
        mainHandler.post(() -> {
            published.getVisualStack().clear();
            published.getVisualStack().addAll(visual);
            published.getSpeedStack().clear();
            published.getSpeedStack().addAll(speed);
            if (listener != null && sync) {
                listener.onStateChanged(published);
            }
        });
    }

    private void pausePlayer() {
        this.player.pause();
    }

    private void stopPlayback() {
        this.player.play(false);
    }

    private void pushStackEntry(SpeedEffect entry) {
        this.actionStacks.getSpeedStack().push(entry);
    }

    /**
     * Removal runs before the push, so the new type-0 entry is never the one dropped.
     */
    private void pushEntry(VisualEffect entry) {
        // Only one entry of type 0 is kept on the visual stack.
        if (entry.getEffect().getType() == 0) {
            removeFirstEntry();
        }
        this.actionStacks.getVisualStack().push(entry);
    }

    private void addEntryAndNotify(@NonNull VisualEffect entry) {
        pushEntry(entry);
        notifyListener(true);
    }

    private void addTrackEntry(@NonNull DrawableSource entry) {
        pushEntry(VisualEffect.fromDrawable(entry));
        notifyListener(true);
    }

    /**
     * Needs a current frame; with none, the entry is dropped silently. Otherwise it is anchored at
     * that frame and its absolute position, then the player is told play(false).
     */
    private void addTransitionEntry(@NonNull SpeedSource entry) {
        var time = this.player.getCurrentFrame();
        if (time != null) {

            var timeline = this.timeline;
            var action = SpeedEffect.fromSource(
                entry,
                time,
                timeline.getPositionMs(time));

            pushStackEntry(action);
            notifyListener(true);
            stopPlayback();
        }
    }

    private void addPrebuiltEntry(@NonNull SpeedEffect entry) {
        pushStackEntry(entry);
        notifyListener(true);
    }

    /**
     * Works like addTransitionEntry but builds a VisualEffect, which goes through pushEntry's
     * type-0 rule.
     */
    private void addEntryFromPlayer(@NonNull DrawableSource entry) {
        var time = this.player.getCurrentFrame();
        if (time != null) {

            var timeline = this.timeline;
            var action = VisualEffect.fromDrawableAt(
                entry,
                time,
                timeline.getPositionMs(time));

            pushEntry(action);
            notifyListener(true);
            stopPlayback();
        }
    }

    /**
     * Stack iterates from bottom to top, so this removes the oldest type-0 entry and notifies no
     * one.
     */
    private void removeFirstEntry() {
        var stack = this.actionStacks.getVisualStack();
        for (var it = stack.iterator(); it.hasNext(); ) {
            var effect = it.next();
            if (effect.getEffect().getType() == 0) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Removes only the first match and reports whether anything was removed.
     */
    private <T extends TimelineEntry<?>> boolean removeByUuid(Stack<T> stack, UUID uuid) {
        for (var iter = stack.iterator(); iter.hasNext(); ) {
            var entry = iter.next();
            if (uuid.equals(entry.getUuid())) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    private void notifyCurrentWindow() {
        if (this.listener != null && this.player.getCurrentFrame() != null) {
            var timeline = this.timeline;
            var pos = timeline.getPositionMs(this.player.getCurrentFrame());
            this.listener.onPosition(pos);
        }
    }

    /**
     * Pauses first, then pops the top entry and pushes a copy rebased to the current frame, so the
     * stack size is unchanged. It returns false with no current frame, an empty stack, a top entry
     * that is not ready, or another entry type. The listener and the current position are notified
     * in every case.
     */
    private <T extends TimelineEntry> boolean undoLast(Stack<T> stack) {
        pausePlayer();
        var time = this.player.getCurrentFrame();
        boolean result = true;
        if (time != null && !stack.isEmpty()) {
            if (stack.lastElement().isReady()) {
                var entry = stack.pop();
                var timeline = this.timeline;
                var pos = timeline.getPositionMs(time);
                if (entry instanceof VisualEffect) {
                    var action = ((VisualEffect) entry)
                        .rebase(time, pos);

                    pushEntry(action);
                } else if (entry instanceof SpeedEffect) {
                    var action = ((SpeedEffect) entry)
                        .rebase(time, pos);

                    pushStackEntry(action);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        notifyListener(true);
        notifyCurrentWindow();
        return result;
    }

    /**
     * Uses the speed stack; on failure the listener gets onStop.
     */
    void undo() {
        if (!undoLast(this.actionStacks.getSpeedStack())) {
            var listener = this.listener;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * Uses the visual stack; on failure the listener gets onStart.
     */
    void redo() {
        if (!undoLast(this.actionStacks.getVisualStack())) {
            var listener = this.listener;
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @NonNull
    int[] getWindowBounds(int window) {
        return this.timeline.getWindowRange(window);
    }

    @NonNull
    MediaTimeline getTimeline() {
        return this.timeline;
    }

    /**
     * True once the current frame's absolute position reaches the total duration; false with no
     * current frame.
     */
    boolean isAtEnd() {
        return this.player.getCurrentFrame() != null
            && this.timeline.getPositionMs(this.player.getCurrentFrame()) >= this.timeline.getTotalDuration();
    }

    /**
     * Stores the window's duration before computing the absolute position, which goes to
     * onDuration only when sync is set. The returned time stays window-relative.
     */
    @NonNull
    TimeBundle resolveWindow(WindowPositionDuration timeRange, boolean sync) {
        int window = timeRange.getWindow();
        int position = timeRange.getPosition();
        int duration = timeRange.getDuration();
        this.timeline.setWindowDuration(window, duration);
        if (sync && this.listener != null) {
            int absPosition = this.timeline.toAbsolutePosition(window, position);
            this.listener.onDuration(absPosition);
        }
        return new TimeBundle(window, position);
    }

    /**
     * Sources 0 and 2 add a drawable at once, 3 anchors a speed source at the current frame, and 1
     * and 4 anchor a drawable there. Other values are ignored, and media of the wrong class fails
     * the cast.
     */
    void addMedia(int source, @NonNull Identifiable media) {
        switch (source) {
            case 0:
            case 2: {
                addTrackEntry((DrawableSource) media);
            } break;
            case 3: {
                addTransitionEntry((SpeedSource) media);
            } break;
            case 1:
            case 4: {
                addEntryFromPlayer((DrawableSource) media);
            } break;
        }
    }

    /**
     * Takes ready-made entries: source 3 goes to the speed stack, 0, 1, 2 and 4 go to the visual
     * stack, and others are ignored.
     */
    void addEffect(int source, @NonNull TimelineEntry<?> effect) {
        switch (source) {
            case 0:
            case 1:
            case 2:
            case 4: {
                addEntryAndNotify((VisualEffect) effect);
            } break;
            case 3: {
                addPrebuiltEntry((SpeedEffect) effect);
            } break;
        }
    }

    /**
     * Unlike removeFirstEntry, this notifies, and only when a type-0 entry was found.
     */
    void clearPendingEntries() {
        var stack = this.actionStacks.getVisualStack();
        for (var it = stack.iterator(); it.hasNext(); ) {
            var entry = it.next();
            if (entry.getEffect().getType() == 0) {
                it.remove();
                notifyListener(true);
                break;
            }
        }
    }

    /**
     * Speed stack; the notification follows sync and is skipped when nothing matched.
     */
    void removeActionA(UUID id, boolean sync) {
        if (removeByUuid(this.actionStacks.getSpeedStack(), id)) {
            notifyListener(sync);
        }
    }

    /**
     * Same as removeActionA, for the visual stack.
     */
    void removeActionB(UUID id, boolean sync) {
        if (removeByUuid(this.actionStacks.getVisualStack(), id)) {
            notifyListener(sync);
        }
    }

    /**
     * The total duration is delivered through onVolume.
     */
    void notifyDuration() {
        var listener = this.listener;
        if (listener != null) {
            listener.onVolume(this.timeline.getTotalDuration());
        }
    }

    /**
     * The new listener gets the current state at once; a null listener still refreshes the player
     * config.
     */
    void setListener(@Nullable PlaybackListener listener) {
        this.listener = listener;
        notifyListener(true);
    }

    /**
     * Only the timeline changes; nobody is notified.
     */
    void setSources(List<VideoRecord> src) {
        this.timeline.setSources(src);
    }
}
