/*
 * Fans out each stream event to every tracer in a fixed array, in array order, passing arguments
 * through unchanged. create builds one client tracer per factory in the call options, all sharing
 * one StreamInfo that carries the call options and transport attributes, and returns the shared
 * EMPTY dispatcher when there are no factories. finish reaches the tracers at most once, while
 * every other method forwards on each call.
 */
package unnamed;

import io.grpc.Attributes;
import io.grpc.CallOptions;
import io.grpc.ClientStreamTracer;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StreamTracer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcasts stream events to multiple {@link StreamTracer}s.
 */
public final class EventDispatcher {
    /**
     * Has no listeners, so every call on it does nothing.
     */
    public static final EventDispatcher EMPTY = new EventDispatcher(new StreamTracer[0]);

    private final StreamTracer[] listeners;
    /**
     * Set by the first finish call and never cleared; no other method reads it.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    EventDispatcher(StreamTracer[] listeners) {
        this.listeners = listeners;
    }

    /**
     * Builds a dispatcher with one listener per factory.
     * Returns {@link #EMPTY} for empty factory list.
     */
    public static EventDispatcher create(
            CallOptions exportConfig,
            Attributes trackConfig,
            Metadata callback
    ) {
        List<ClientStreamTracer.Factory> factories = exportConfig.getStreamTracerFactories();

        if (factories.isEmpty()) {
            return EMPTY;
        }

        // One StreamInfo is built here and passed to every factory.
        ClientStreamTracer.StreamInfo.Builder builder = ClientStreamTracer.StreamInfo.newBuilder();
        builder.setTransportAttrs(trackConfig);
        builder.setCallOptions(exportConfig);
        ClientStreamTracer.StreamInfo trackBuilder = builder.build();

        StreamTracer[] listeners = new StreamTracer[factories.size()];
        for (int i = 0; i < listeners.length; i++) {
            listeners[i] = factories.get(i).newClientStreamTracer(trackBuilder, callback);
        }

        return new EventDispatcher(listeners);
    }

    /**
     * The cast holds for dispatchers from create, whose listeners all come from
     * newClientStreamTracer; prepare, bind and release call outboundHeaders, inboundTrailers and
     * inboundHeaders respectively.
     */
    public void prepare() {
        for (StreamTracer listener : listeners) {
            ((ClientStreamTracer) listener).outboundHeaders();
        }
    }

    public void bind(Metadata callback) {
        for (StreamTracer listener : listeners) {
            ((ClientStreamTracer) listener).inboundTrailers(callback);
        }
    }

    public void release() {
        for (StreamTracer listener : listeners) {
            ((ClientStreamTracer) listener).inboundHeaders();
        }
    }

    /**
     * Event methods forward to differently named tracer methods, e.g. onVideoFrame to
     * outboundMessage and onAudioTime to outboundUncompressedSize.
     */
    public void onVideoFrame(int segmentIndex) {
        for (StreamTracer listener : listeners) {
            listener.outboundMessage(segmentIndex);
        }
    }

    public void onSegment(int segmentIndex, long videoStartUs, long videoEndUs) {
        for (StreamTracer listener : listeners) {
            listener.outboundMessageSent(segmentIndex, videoStartUs, videoEndUs);
        }
    }

    public void onAudioTime(long presentationTimeUs) {
        for (StreamTracer listener : listeners) {
            listener.outboundUncompressedSize(presentationTimeUs);
        }
    }

    public void onVideoTime(long presentationTimeUs) {
        for (StreamTracer listener : listeners) {
            listener.outboundWireSize(presentationTimeUs);
        }
    }

    public void onStatus(int currentFrame) {
        for (StreamTracer listener : listeners) {
            listener.inboundMessage(currentFrame);
        }
    }

    public void onRange(int currentRange, long rangeUs, long totalUs) {
        for (StreamTracer listener : listeners) {
            listener.inboundMessageRead(currentRange, rangeUs, totalUs);
        }
    }

    public void onSeek(long presentationTimeUs) {
        for (StreamTracer listener : listeners) {
            listener.inboundUncompressedSize(presentationTimeUs);
        }
    }

    public void onPosition(long presentationTimeUs) {
        for (StreamTracer listener : listeners) {
            listener.inboundWireSize(presentationTimeUs);
        }
    }

    public void finish(Status stopSignal) {
        // compareAndSet lets only the first caller, even among racing threads, send streamClosed;
        // later calls return at once.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        for (StreamTracer listener : listeners) {
            listener.streamClosed(stopSignal);
        }
    }
}
