package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcasts export lifecycle events to multiple {@link TrackListener}s.
 */
public final class EventDispatcher {
    public static final EventDispatcher EMPTY = new EventDispatcher(new TrackListener[0]);

    private final TrackListener[] listeners;
    private final AtomicBoolean started = new AtomicBoolean(false);

    EventDispatcher(TrackListener[] listeners) {
        this.listeners = listeners;
    }

    /**
     * Builds a dispatcher with one listener per factory.
     * Returns {@link #EMPTY} for empty factory list.
     */
    public static EventDispatcher create(
            ExportConfig exportConfig,
            TrackConfig trackConfig,
            ExportCallback callback
    ) {
        List<AudioTrackSink.TrackFactory> factories = exportConfig.getTrackFactories();

        if (factories.isEmpty()) {
            return EMPTY;
        }

        AudioTrackSink.TrackBuilder.TrackBuilderStep builder = AudioTrackSink.TrackBuilder.builder();
        builder.setTrackConfig(trackConfig);
        builder.setExportConfig(exportConfig);
        AudioTrackSink.TrackBuilder trackBuilder = builder.build();

        TrackListener[] listeners = new TrackListener[factories.size()];
        for (int i = 0; i < listeners.length; i++) {
            listeners[i] = factories.get(i).create(trackBuilder, callback);
        }

        return new EventDispatcher(listeners);
    }

    public void prepare() {
        for (TrackListener listener : listeners) {
            ((AudioTrackSink) listener).prepare();
        }
    }

    public void bind(ExportCallback callback) {
        for (TrackListener listener : listeners) {
            ((AudioTrackSink) listener).bind(callback);
        }
    }

    public void release() {
        for (TrackListener listener : listeners) {
            ((AudioTrackSink) listener).release();
        }
    }

    public void onVideoFrame(int segmentIndex) {
        for (TrackListener listener : listeners) {
            listener.onVideoFrame(segmentIndex);
        }
    }

    public void onSegment(int segmentIndex, long videoStartUs, long videoEndUs) {
        for (TrackListener listener : listeners) {
            listener.onSegment(segmentIndex, videoStartUs, videoEndUs);
        }
    }

    public void onAudioTime(long presentationTimeUs) {
        for (TrackListener listener : listeners) {
            listener.onAudioTime(presentationTimeUs);
        }
    }

    public void onVideoTime(long presentationTimeUs) {
        for (TrackListener listener : listeners) {
            listener.onVideoTime(presentationTimeUs);
        }
    }

    public void onStatus(int currentFrame) {
        for (TrackListener listener : listeners) {
            listener.onStatus(currentFrame);
        }
    }

    public void onRange(int currentRange, long rangeUs, long totalUs) {
        for (TrackListener listener : listeners) {
            listener.onRange(currentRange, rangeUs, totalUs);
        }
    }

    public void onSeek(long presentationTimeUs) {
        for (TrackListener listener : listeners) {
            listener.onSeek(presentationTimeUs);
        }
    }

    public void onPosition(long presentationTimeUs) {
        for (TrackListener listener : listeners) {
            listener.onPosition(presentationTimeUs);
        }
    }

    public void finish(StopSignal stopSignal) {
        if (!started.compareAndSet(false, true)) {
            return;
        }

        for (TrackListener listener : listeners) {
            listener.onFinish(stopSignal);
        }
    }
}
