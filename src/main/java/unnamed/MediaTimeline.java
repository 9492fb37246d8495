/*
 * The editor player's timeline of windows: one window per video record, in order, each as long as
 * the record until the player reports the window's real duration. Maps a (window, position) pair
 * to an absolute position and back. Written for the build from its callers (UndoRedoController,
 * CoverPlayerThread, ExoVideoPlayer, PlayerThread).
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MediaTimeline implements com.fenriro.sdk.ve.player.TimeMapper {

    private final List<Integer> windowDurations = new ArrayList<>();

    public void setSources(@NonNull List<? extends VideoRecord> sources) {
        windowDurations.clear();
        for (VideoRecord record : sources) {
            windowDurations.add((int) record.getDurationMs());
        }
    }

    /**
     * A duration the player does not know yet (negative, as C.TIME_UNSET narrowed) or a window
     * outside the list changes nothing.
     */
    public void setWindowDuration(int window, int duration) {
        if (duration > 0 && window >= 0 && window < windowDurations.size()) {
            windowDurations.set(window, duration);
        }
    }

    @Override
    public int toAbsolutePosition(int window, int position) {
        int start = 0;
        for (int i = 0; i < window && i < windowDurations.size(); i++) {
            start += windowDurations.get(i);
        }
        return start + position;
    }

    public int getPositionMs(@NonNull TimeBundle time) {
        return toAbsolutePosition(time.getWindow(), time.getTime());
    }

    /**
     * The window holding the absolute position and the offset in it; a position past the end
     * falls into the last window.
     */
    @NonNull
    public int[] getWindowRange(int positionMs) {
        int start = 0;
        final int last = windowDurations.size() - 1;
        for (int i = 0; i < last; i++) {
            final int duration = windowDurations.get(i);
            if (positionMs < start + duration) {
                return new int[]{i, Math.max(0, positionMs - start)};
            }
            start += duration;
        }
        return new int[]{Math.max(0, last), Math.max(0, positionMs - start)};
    }

    public int getTotalDuration() {
        int total = 0;
        for (int duration : windowDurations) {
            total += duration;
        }
        return total;
    }

    /** The length of one window in seconds, e.g. 1500 ms gives 1.5. */
    public double getClipDurationSec(int window) {
        return windowDurations.get(window) / 1000.0;
    }
}
