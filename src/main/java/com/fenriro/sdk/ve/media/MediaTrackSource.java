/*
 * Copies the compressed samples of one audio or video track from a content Uri into a MediaMuxer,
 * without decoding. Opening reads the track index and MediaFormat once and releases that
 * extractor. extractTo and extractSamples each open a fresh MediaExtractor on the same Uri, seek
 * to the sync sample at or before their start, and release it when done. When extractTo gets a
 * sibling source, it first pulls the sibling's samples for the same range into memory through
 * extractSamples, then writes them interleaved with its own so both tracks reach one muxer in time
 * order.
 */
package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper for different media formats. Allows to extract data from different types of files.
 */
public class MediaTrackSource {

    /**
     * Context and uri are kept so every extraction can reopen the source; trackIndex and format
     * are fixed at construction.
     */
    private final Context context;
    private final Uri uri;
    private final int trackIndex;
    private final MediaFormat format;

    /**
     * The extractor here only finds and describes the track, and the finally block releases it on
     * both the success and the failure path. Throws IOException when the Uri is Uri.EMPTY, cannot
     * be opened, or has no track of the given type.
     */
    private MediaTrackSource(@NonNull Context context, @NonNull Uri uri, @NonNull String type) throws IOException {
        this.context = context;
        this.uri = uri;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            setDataSource(extractor);
            trackIndex = findTrack(extractor, type);

            if (trackIndex == -1) {
                throw new IOException("Track for " + type + " not found");
            }

            extractor.selectTrack(trackIndex);
            // The format is read before the finally block releases the extractor.
            format = extractor.getTrackFormat(trackIndex);

        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Writes this track's samples from the extractor's current position up to and including the
     * first one at or after stopMicros, with sibling samples placed between them. The extractor
     * must already be seeked, because its position becomes the start of the sibling range.
     */
    private void writeSamples(
            @NonNull MediaExtractor extractor,
            @NonNull MediaMuxer muxer,
            int muxerTrackIndex,
            long stopMicros,
            @Nullable MediaTrackSource sibling,
            int siblingMuxerTrackIndex
    ) {
        // One reusable read buffer of width*height*4 bytes from the format; e.g. 1920x1080 gives
        // 8,294,400 bytes. A missing key counts as 2048, so a format with neither key gives
        // 16,777,216 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(
                (format.containsKey("width") ? format.getInteger("width") : 2048) *
                        (format.containsKey("height") ? format.getInteger("height") : 2048) * 4
        );
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean keepGoing = true;

        // The first sample time after the seek. It can be earlier than the requested start,
        // because the seek went to the previous sync sample.
        long startMicros = extractor.getSampleTime();
        LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> siblingSampleQueue = null;
        if (sibling != null) {
            siblingSampleQueue = sibling.extractSamples(startMicros, stopMicros);
        }

        while (keepGoing) {
            // Time, data and flags are read before advance(), because advance() moves the
            // extractor on and they would then describe the next sample.
            long sampleMicros = extractor.getSampleTime();
            int size = extractor.readSampleData(buffer, 0);
            boolean syncFrame = isSyncFrame(extractor);
            boolean partialFrame = isPartialFrame(extractor);
            keepGoing = extractor.advance();
            // The sample at or past the stop time is still written, flagged as end of stream, and
            // the loop ends after it.
            if (sampleMicros >= stopMicros) {
                keepGoing = false;
            }
            // An empty or failed read is skipped; when keepGoing is already false, this continue
            // also ends the loop.
            if (size <= 0) {
                continue;
            }
            bufferInfo.set(0, size, sampleMicros, buildBufferFlags(keepGoing, syncFrame, partialFrame));
            muxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo);

            if (sibling == null) {
                continue;
            }

            // Queued sibling samples are written in order, up to and including the first whose
            // time reaches the current sample time. Sibling samples still queued when the main
            // loop ends are not written.
            Pair<MediaCodec.BufferInfo, ByteBuffer> siblingSample;

            // interleave the sibling track samples up to the current sample time
            while ((siblingSample = siblingSampleQueue.pollFirst()) != null) {
                MediaCodec.BufferInfo siblingInfo = siblingSample.first;
                ByteBuffer siblingBuffer = siblingSample.second;
                muxer.writeSampleData(siblingMuxerTrackIndex, siblingBuffer, siblingInfo);
                if (siblingInfo.presentationTimeUs >= sampleMicros) {
                    break;
                }
            }
        }
    }

    /**
     * Reads every sample from the extractor's position to the first one at or after stopMicros
     * into samples. Samples timed before startMicros are dropped; the backward seek in
     * extractSamples can produce them. Each kept sample is copied into its own direct buffer of
     * exactly size bytes so the single 1 MiB read buffer can be reused.
     */
    private void collectSamples(@NonNull List<Pair<MediaCodec.BufferInfo, ByteBuffer>> samples, @NonNull MediaExtractor extractor, long startMicros, long stopMicros) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(1024 * 1024);
        boolean keepGoing = true;
        while (keepGoing) {
            // The copy step below leaves the limit at the previous sample size, so it is reset to
            // full capacity before each read.
            buffer.limit(buffer.capacity());
            long sampleMicros = extractor.getSampleTime();
            keepGoing = false;
            int size = extractor.readSampleData(buffer, 0);
            boolean syncFrame = isSyncFrame(extractor);
            boolean partialFrame = isPartialFrame(extractor);
            keepGoing = extractor.advance();
            if (sampleMicros >= stopMicros) {
                keepGoing = false;
            }
            if (size <= 0 || sampleMicros < startMicros) {
                continue;
            }
            int bufferFlags = buildBufferFlags(keepGoing, syncFrame, partialFrame);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, size, sampleMicros, bufferFlags);
            // Limits the read buffer to this sample so put() copies exactly size bytes.
            buffer.limit(size);
            ByteBuffer target = ByteBuffer.allocateDirect(size);
            target.put(buffer);
            samples.add(new Pair<>(info, target));
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix (e.g. "video/avc" matches
     * "video/"), or -1 when none match.
     */
    private int findTrack(MediaExtractor extractor, String type) {
        int trackCount = extractor.getTrackCount();

        for (int index = 0; index < trackCount; ++index) {
            if (extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).startsWith(type)) {
                return index;
            }
        }

        return -1;
    }

    @NonNull
    public static MediaTrackSource openAudio(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return new MediaTrackSource(context, uri, "audio/");
    }

    @NonNull
    public static MediaTrackSource openVideo(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return new MediaTrackSource(context, uri, "video/");
    }

    /**
     * Reads the flags of the extractor's current sample, so this and isPartialFrame must run
     * before advance().
     */
    private static boolean isSyncFrame(@NonNull MediaExtractor extractor) {
        int flags = extractor.getSampleFlags();
        return (flags & MediaExtractor.SAMPLE_FLAG_SYNC) > 0;
    }

    /**
     * The partial-frame flag exists only from API 26 (O); older devices always report false.
     */
    private boolean isPartialFrame(@NonNull MediaExtractor extractor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = extractor.getSampleFlags();
            return (flags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) > 0;
        }

        return false;
    }

    /**
     * Example: a sync sample that is also the last one written gives BUFFER_FLAG_KEY_FRAME |
     * BUFFER_FLAG_END_OF_STREAM.
     */
    private static int buildBufferFlags(boolean keepGoing, boolean syncFrame, boolean partialFrame) {
        int bufferFlags = 0;

        if (syncFrame) {
            bufferFlags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }

        if (!keepGoing) {
            bufferFlags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && partialFrame) {
            bufferFlags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
        }

        return bufferFlags;
    }

    private void setDataSource(@NonNull MediaExtractor extractor) throws IOException {
        // Compared by reference, so only the shared Uri.EMPTY instance is rejected here; any other
        // Uri goes on to setDataSource.
        if (uri == Uri.EMPTY) {
            // An empty uri has nothing to read
            throw new FileNotFoundException("Unable to read " + uri);
        }

        extractor.setDataSource(context, uri, null);
    }

    @NonNull
    public MediaFormat getFormat() {
        return format;
    }

    /**
     * Copies this track from the sync sample at or before the start to the stop sample into
     * muxerTrackIndex, and the sibling's samples into siblingMuxerTrackIndex when sibling is
     * non-null. The muxer must already be started with both tracks added, as MediaMuxer requires
     * before writeSampleData. Nothing is thrown: copy and open errors are logged,
     * and the extractor is always released.
     */
    public void extractTo(
            @NonNull MediaMuxer muxer,
            int muxerTrackIndex,
            long startNanos,
            long stopNanos,
            @Nullable MediaTrackSource sibling,
            int siblingMuxerTrackIndex
    ) {
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            setDataSource(extractor);
            extractor.selectTrack(trackIndex);
            try {
                long startMicros = startNanos / 1000L;
                long stopMicros =  stopNanos / 1000L;
                // Starts on a sync sample so the first written sample can be decoded without
                // earlier ones.
                extractor.seekTo(startMicros, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                writeSamples(extractor, muxer, muxerTrackIndex, stopMicros, sibling, siblingMuxerTrackIndex);
            } catch (Exception e) {
                Log.w("MoviePlayer", "Error while extracting", e);
            }

        } catch (Exception e) {
            // the source could not be opened; the extractor is released below
            Log.w("MoviePlayer", "Unable to open source", e);
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns this track's samples from startMicros to the first at or after stopMicros, each as a
     * BufferInfo plus its own direct buffer, ready to hand to a muxer. On any failure the list
     * comes back with whatever was collected, possibly empty, and nothing is thrown.
     */
    @NonNull
    public LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> extractSamples(long startMicros, long stopMicros) {
        LinkedList<Pair<MediaCodec.BufferInfo, ByteBuffer>> samples = new LinkedList<>();
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            setDataSource(extractor);
            extractor.selectTrack(trackIndex);
            try {
                extractor.seekTo(startMicros, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // While the extractor still sits after startMicros and the last re-seek moved it
                // earlier, steps back by
                // TimeUnit.SECONDS.toMicros(1) (1,000,000), clamped at 0, and re-seeks to the
                // previous sync sample. E.g. a start of 5,000,000 that lands at 5,200,000 retries
                // from 4,200,000. At end of data getSampleTime returns -1, which ends the loop for
                // any non-negative start.
                long previousMicros = Long.MAX_VALUE;
                while (extractor.getSampleTime() > startMicros && extractor.getSampleTime() < previousMicros) {
                    previousMicros = extractor.getSampleTime();
                    extractor.seekTo(
                            Math.max(0L, previousMicros - TimeUnit.SECONDS.toMicros(1)),
                            MediaExtractor.SEEK_TO_PREVIOUS_SYNC
                    );
                }
                collectSamples(samples, extractor, startMicros, stopMicros);
            } catch (Exception e) {
                Log.w("MoviePlayer", "Error while extracting", e);
            }

        } catch (Exception e) {
            // the source could not be opened; the extractor is released below
            Log.w("MoviePlayer", "Unable to open source", e);
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return samples;
    }
}
