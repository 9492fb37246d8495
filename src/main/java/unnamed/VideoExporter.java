/*
 * Exports a list of video and picture clips into one encoded file, rendering frames through an
 * effect renderer on an offscreen GL surface and writing speed-adjusted audio with music mixed in.
 * exportVideoWithFormat runs a fixed sequence of steps. It builds one speed array per clip with
 * one entry per millisecond, applies speed effects, and derives per-entry timestamps and each
 * clip's output duration. It then decodes and processes clip audio, mixes music into one shared
 * output buffer, and renders the clips in order while accumulating their start times. The
 * SparseArrays are keyed by clip index and shared across all steps.
 */
package unnamed;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseLongArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceMixer;
import com.fenriro.sdk.ve.media.AudioDecodeWork;
import com.fenriro.sdk.ve.media.AudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public final class VideoExporter {

    /**
     * Gives each clip a speed array filled with 1.0 and a zeroed timestamp array, both sized to
     * the clip duration in milliseconds truncated to int, and returns the summed size; clips of
     * 1500 ms and 2000 ms yield arrays of 1500 and 2000 entries and a return of 3500.
     */
    private static int initSpeedArrays(
            @NonNull List<VideoRecord> videoList,
            @NonNull SparseArray<float[]> speedArrays,
            @NonNull SparseArray<long[]> frameTimes
    ) {
        int totalFrames = 0;
        for (int i = 0; i < videoList.size(); i++) {
            final int durationMs = (int) videoList.get(i).getDurationMs();
            totalFrames += durationMs;
            float[] speedArray = new float[durationMs];
            Arrays.fill(speedArray, 1f);
            speedArrays.put(i, speedArray);
            frameTimes.put(i, new long[durationMs]);
        }
        return totalFrames;
    }

    private static void decodeAudioSources(
            @NonNull Context context,
            @NonNull List<VideoRecord> videoList,
            SparseArray<ByteBuffer> srcAudioBuffers,
            MediaTimeline audioProcessor
    ) {
        for (int i = 0; i < videoList.size(); i++) {
            final VideoRecord video = videoList.get(i);
            ByteBuffer srcAudioBuffer;
            int mDurationMs = (int) video.getDurationMs();
            // Only paths ending in mp4, compared case-insensitively, get an audio track registered
            // on the timeline and decoded from zero to the clip duration in nanoseconds; every
            // other clip gets a buffer sized for its duration, so each index still has an entry.
            if (video.getFileUri().getPath().toLowerCase(Locale.ENGLISH).endsWith("mp4")) {
                audioProcessor.setWindowDuration(i, mDurationMs);
                srcAudioBuffer = AudioDecodeWork.decodeRange(
                        context,
                        video.getFileUri(),
                        0L,
                        TimeUtil.secondsToNanos(TimeUtil.intMillisToSecondsDouble(mDurationMs))
                ).getByteBuffer();
            } else {
                srcAudioBuffer = AudioAlignment.allocateBufferForDuration(TimeUtil.millisToNanos(mDurationMs));
            }
            srcAudioBuffers.put(i, srcAudioBuffer);
        }
    }

    public static boolean exportVideo(
            @NonNull Context context,
            @NonNull ExportProfile exportProfile,
            @NonNull String outputPath,
            @NonNull MediaExporter.ExportParams exportParams
    ) throws Exception {
        // Passing a null format makes the encoder format derive from the output size and the
        // fastest clip speed.
        return exportVideoWithFormat(context, exportProfile, outputPath, exportParams, null);
    }

    public static boolean exportVideoWithFormat(
            @NonNull Context context,
            @NonNull ExportProfile exportProfile,
            @NonNull String outputPath,
            @NonNull MediaExporter.ExportParams exportParams,
            @Nullable MediaFormat format
    ) throws Exception {
        long startTotalTime = SystemClock.elapsedRealtimeNanos();

        logExport(exportParams, " ======= EXPORT STARTS ======= ");

        MediaTimeline audioProcessor = new MediaTimeline();
        audioProcessor.setSources(exportParams.getVideoList().getVideos());

        final Size size = exportParams.getResolution().getSize();
        final int width = size.getWidth();
        final int height = size.getHeight();
        final List<VideoRecord> videoList = exportParams.getVideoList().getVideos();
        final Stack<VisualEffect> visualEffectStack = exportParams.getEffects().getVisualStack();
        final Stack<SpeedEffect> speedEffectStack = exportParams.getEffects().getSpeedStack();
        // Collections.max throws NoSuchElementException for an empty clip list, so at least one
        // clip is required; the highest clip speed feeds the default encoder format below.
        float maxSpeed = Collections.max(exportParams.getVideoList().getVideos(),
                (v1, v2) -> Float.compare(v1.getSpeed(), v2.getSpeed())).getSpeed();

        SparseArray<ByteBuffer> srcAudioBuffers = new SparseArray<>();
        SparseArray<float[]> speedArrays = new SparseArray<>();
        SparseArray<long[]> frameTimes = new SparseArray<>();
        SparseLongArray videoDurations = new SparseLongArray();
        final int totalFrames = initSpeedArrays(videoList, speedArrays, frameTimes);
        float[] frameSpeeds = new float[totalFrames];

        long startTime = SystemClock.elapsedRealtimeNanos();
        // The GL core and its 64x64 offscreen surface are created, and makeCurrent() is called on the
        // surface, before the GLES20 calls in setupGl and before the renderer is built; the same
        // core is later handed to ExportSession.
        final com.fenriro.sdk.core.gl.EglCore eglCore = new com.fenriro.sdk.core.gl.EglCore(null, 2);
        final com.fenriro.sdk.core.gl.EglWindowSurface eglSurface = new com.fenriro.sdk.core.gl.EglWindowSurface(eglCore, 64, 64);
        eglSurface.makeCurrent();
        setupGl(width, height);
        com.fenriro.sdk.core.gl.GlLog.d("Prepare GL in Export Thread");

        EffectRenderer renderer = EffectRenderer.create(exportProfile, com.fenriro.sdk.core.params.CameraParams.SYNCHRONOUS,
                audioProcessor, visualEffectStack, width, height, true);
        logElapsed(startTime, exportParams, "Init GL + EffectsDrawer");

        ExportSession exportSession;
        startTime = SystemClock.elapsedRealtimeNanos();
        // A supplied format is used as is; otherwise one is built from the output size and
        // maxSpeed.
        exportSession = new ExportSession(outputPath,
                AudioEncodeData.withEmptySources(exportParams.getExtraAudioFile()), eglCore, format != null ? format :
                RecordingParams.createBestFormat(exportParams.getResolution().getSize(), maxSpeed),
                exportParams);
        logElapsed(startTime, exportParams, "Init encoding");

        startTime = SystemClock.elapsedRealtimeNanos();
        // Speed effects must be written into the per-clip arrays before those arrays are flattened
        // for audio sizing and turned into timestamps, or both steps would see only the default
        // 1.0 speeds.
        applySpeedChanges(speedEffectStack, speedArrays);
        flattenSpeeds(videoList.size(), speedArrays, frameSpeeds);
        computeFrameTimes(videoList, speedArrays, frameTimes, videoDurations);
        logElapsed(startTime, exportParams, "Preparing speed data");

        startTime = SystemClock.elapsedRealtimeNanos();
        // Clip audio is decoded first and then processed together with the speed arrays; the
        // output buffer is sized from the flattened speeds so it covers the speed-adjusted length.
        decodeAudioSources(context, videoList, srcAudioBuffers, audioProcessor);
        AudioProcessor.resampleTracks(audioProcessor, videoList.size(), speedArrays, srcAudioBuffers);
        ByteBuffer outputAudioBuffer = allocateSampleBuffer(frameSpeeds);
        // audioDuration is the timeline length mapped through the speed effects, and it caps how
        // far any music effect may extend.
        final long audioDuration = EffectTiming.computeEffectiveDuration(exportParams.getEffects().getSpeedStack(), audioProcessor.getTotalDuration());
        for (com.fenriro.sdk.ve.player.MusicEffect musicEffect : exportParams.getMusicEffects()) {
            // The value from getVolume() is multiplied by 256 and truncated, e.g. 0.5 becomes 128 and
            // 0.999 becomes 255.
            final int volumeNormInt = (int) (musicEffect.getVolume() * 256.0F);
            ((Buffer) outputAudioBuffer).rewind();
            final long musicEffectStart = EffectTiming.computeEffectiveDuration(exportParams.getEffects().getSpeedStack(), musicEffect.getStartOnTimelineMs());
            // Music is clipped at the end of the audio: with audioDuration 10000, a start of 8000
            // and getEffectDurationMs() of 5000, min(10000, 13000) minus 8000 leaves 2000 ms.
            final long mLengthMs = Math.min(audioDuration, musicEffectStart + musicEffect.getEffectDurationMs()) - musicEffectStart;
            ByteBuffer musicEffectAudioBuffer = decodeAudioRange(context, musicEffect.getPlayUri(), musicEffect.getStartOnSourceMs(), mLengthMs);
            // A null buffer, returned for a Uri without a path, skips that effect; otherwise
            // mixing starts at the byte offset aligned to the effect's start, and each effect
            // repositions the shared buffer independently.
            if (musicEffectAudioBuffer != null) {
                ((Buffer) musicEffectAudioBuffer).rewind();
                ((Buffer) outputAudioBuffer).position(AudioAlignment.alignedByteCount(TimeUtil.millisToSecondsDouble(musicEffectStart)));
                AudioEncodeSourceMixer.mixSamples(musicEffectAudioBuffer, outputAudioBuffer, volumeNormInt);
            }
        }
        logElapsed(startTime, exportParams, "Process Audios");

        logElapsed(startTotalTime, exportParams, "Preparing");

        startTime = SystemClock.elapsedRealtimeNanos();
        // Rendering consumes every precomputed per-clip array together with the mixed output audio
        // buffer.
        boolean processed = false;
        try {
            processClips(context, exportParams, videoList, exportSession, renderer, srcAudioBuffers, speedArrays, frameTimes, videoDurations, outputAudioBuffer);
            processed = true;
            logElapsed(startTime, exportParams, "Processing");
        } finally {
            startTime = SystemClock.elapsedRealtimeNanos();
            // The encoding session is finished (after a failure only released) before the renderer
            // and the GL core it was built with are released.
            try {
                if (processed) exportSession.finish();
                else exportSession.release();
            } finally {
                renderer.release();
                eglCore.releaseContext();
                eglSurface.release();
            }
            logElapsed(startTime, exportParams, "Clearing");
        }

        logElapsed(startTotalTime, exportParams, "Done for Video (" + exportParams.getResolution().getSize() + ") with duration "
                + audioProcessor.getTotalDuration() + " ms");

        logExport(exportParams, " ======= EXPORT DONE  ======= ");
        return true;
    }

    @Nullable
    private static ByteBuffer decodeAudioRange(@NonNull Context context, @NonNull Uri uri, long startTimeMs, long durationMs) {
        ByteBuffer resultBuffer = null;
        if (uri.getPath() != null) {
            resultBuffer = AudioDecodeWork.decodeRange(
                    context, uri, TimeUtil.millisToNanos(startTimeMs), TimeUtil.millisToNanos(startTimeMs + durationMs)
            ).getByteBuffer();
        }
        return resultBuffer;
    }

    @NonNull
    private static ByteBuffer allocateSampleBuffer(@NonNull float[] frameSpeeds) {
        double frameCount = 0.0;
        // Summing 1/speed over every millisecond entry gives the output length in ms: 1000 entries
        // at speed 2.0 add 500, while 1000 entries at 0.5 add 2000.
        for (float frameSpeed : frameSpeeds) frameCount += 1.0F / frameSpeed;
        // The seconds value gets 5% headroom before alignment and the byte count another 5%, about
        // 10.25% in total, in a direct buffer using native byte order.
        final int byteCount = AudioAlignment.alignedByteCount(TimeUtil.millisToSecondsDouble((long) frameCount) * 1.05);
        return ByteBuffer.allocateDirect((int) (byteCount * 1.05f)).order(ByteOrder.nativeOrder());
    }

    private static void setupGl(int width, int height) {
        // With blending off, each draw overwrites destination pixels instead of combining with
        // them; the viewport uses the export resolution rather than the 64x64 surface size.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        com.fenriro.sdk.core.gl.GlLog.logGlInfo();
    }

    /**
     * Picture types return false and video types return true; any other type fails the export with
     * MessageException2 naming the mime type.
     */
    private static boolean isVideoMimeType(@NonNull String mimeType) throws MessageException2 {
        com.fenriro.sdk.core.MediaType mediaType = com.fenriro.sdk.core.MediaType.findTypeByMimeType(mimeType);
        switch (mediaType) {
            case PICTURE:
                return false;
            case VIDEO:
                return true;
            default:
                throw new MessageException2("Unknown file mimetype " + mimeType);
        }
    }

    /**
     * Produces the same output as logElapsed but takes a caller-supplied end time; nothing is
     * formatted unless debug is enabled.
     */
    static void logDuration(long startTime, long endTime, @NonNull MediaExporter.ExportParams exportParams, @NonNull String message) {
        if (exportParams.isDebugEnabled()) {
            String result = message + ". Time = " + TimeUtil.nanosToMillisString(endTime - startTime) + " ms";
            Log.d("ExportTask", result);
        }
    }

    static void logElapsed(long startTime, @NonNull MediaExporter.ExportParams exportParams, @NonNull String message) {
        // The end time is read at call time, so the measured span ends here; output goes to the
        // ExportTask tag only in debug mode.
        long endTime = SystemClock.elapsedRealtimeNanos();
        if (exportParams.isDebugEnabled()) {
            String result = message + ". Time = " + TimeUtil.nanosToMillisString(endTime - startTime) + " ms";
            Log.d("ExportTask", result);
        }
    }

    private static void logExport(@NonNull MediaExporter.ExportParams mExportParams, @NonNull String message) {
        if (mExportParams.isDebugEnabled()) Log.d("ExportTask", message);
    }

    /**
     * Concatenates clip arrays in index order into frameSpeeds, which must be exactly the total
     * size returned by initSpeedArrays; clip 1's first entry lands right after clip 0's last.
     */
    private static void flattenSpeeds(int videoCount, @NonNull SparseArray<float[]> speedArrays, @NonNull float[] frameSpeeds) {
        int frameIndex = 0;
        for (int i = 0; i < videoCount; i++) {
            final float[] iSpeedArray = speedArrays.get(i);
            for (float value : iSpeedArray) frameSpeeds[frameIndex++] = value;
        }
    }

    /**
     * Set different speed for video fragments with effects
     */
    private static void applySpeedChanges(@NonNull List<SpeedEffect> speedEffects, @NonNull SparseArray<float[]> speedArrays) {
        // Effects are applied in list order, so a later effect overwrites earlier ones where their
        // spans overlap; end positions are exclusive and clamped to clip length.
        for (SpeedEffect speedEffect : speedEffects) {
            int start = speedEffect.getStartWindow();
            int end = speedEffect.getEndWindow();
            int startTime = speedEffect.getStartTime();
            int endTime = speedEffect.getEndTime();
            // Within one clip, entries from startTime up to min(length, endTime) are set; a
            // startTime at or past that limit changes nothing.
            if (start == end) {
                float[] speedArray = speedArrays.get(start);
                int limit = Math.min(speedArray.length, endTime);
                for (int position = startTime; position < limit; position++) speedArray[position] = speedEffect.getSpeed();
            } else {
                // Across clips, the start clip is set from startTime to its end, the end clip from
                // 0 to endTime, and every clip between them in full. With three 1000-entry clips,
                // an effect from clip 0 position 800 to clip 2 position 300 sets clip 0 entries
                // 800 to 999, clip 2 entries 0 to 299, and all of clip 1.
                float[] speedArray = speedArrays.get(start);
                for (int position = startTime; position < speedArray.length; position++) speedArray[position] = speedEffect.getSpeed();
                speedArray = speedArrays.get(end);
                int limit = Math.min(speedArray.length, endTime);
                for (int position = 0; position < limit; position++) speedArray[position] = speedEffect.getSpeed();
                for (int i = start + 1; i < end; i++) {
                    speedArray = speedArrays.get(i);
                    for (int position = 0; position < speedArray.length; position++) speedArray[position] = speedEffect.getSpeed();
                }
            }
        }
    }

    private static void computeFrameTimes(
            @NonNull List<VideoRecord> videoList,
            @NonNull SparseArray<float[]> speedArrays,
            @NonNull SparseArray<long[]> frameTimes,
            @NonNull SparseLongArray videoDurations
    ) {
        for (int i = 0; i < videoList.size(); i++) {
            final long[] frameTime = frameTimes.get(i);
            final float[] speedArray = speedArrays.get(i);
            long duration = 0;
            // frameTime[0] stays 0, and frameTime[j] is the running sum of scaledDuration(1, s)
            // over entries 0 to j-1. The addition after the loop includes the last entry's step,
            // giving the clip's output duration. Reading speedArray[0] requires each clip to have
            // at least one entry.
            float nextSpeed = speedArray[0];
            for (int j = 1; j < frameTime.length; j++) {
                duration += AudioAlignment.timeToBytes(1, nextSpeed);
                frameTime[j] = duration;
                nextSpeed = speedArray[j];
            }
            duration += AudioAlignment.timeToBytes(1, nextSpeed);
            // Keys arrive in increasing index order, which SparseLongArray.append handles by
            // adding at the end.
            videoDurations.append(i, duration);
        }
    }

    private static void processClips(
            @NonNull Context context,
            @NonNull MediaExporter.ExportParams exportParams,
            @NonNull List<VideoRecord> videoList,
            @NonNull ExportSession exportSession,
            @NonNull EffectRenderer renderer,
            @NonNull SparseArray<ByteBuffer> srcAudioBuffers,
            @NonNull SparseArray<float[]> speedArrays,
            @NonNull SparseArray<long[]> frameTimes,
            @NonNull SparseLongArray videoDurations,
            @NonNull ByteBuffer outputAudioBuffer
    ) throws MessageException2 {
        // globalFrameTime holds the summed output duration of all earlier clips; it is passed as
        // each clip's start offset and advanced after the clip renders.
        long globalFrameTime = 0;
        for (int i = 0; i < videoList.size(); i++) {
            final Uri resolvedUri = videoList.get(i).getFileUri();
            // The mime type chooses the render path; an unknown type throws from isVideoMimeType
            // before anything is rendered for that clip.
            if (VideoExporter.isVideoMimeType(videoList.get(i).getMimeType())) {
                VideoClipRenderer videoClip = new VideoClipRenderer(
                        context,
                        exportParams,
                        i,
                        globalFrameTime,
                        videoDurations.get(i),
                        resolvedUri,
                        renderer,
                        exportSession,
                        srcAudioBuffers.get(i),
                        frameTimes.get(i),
                        speedArrays.get(i),
                        outputAudioBuffer,
                        exportParams.getVolumeVideo()
                );
                videoClip.render();
            } else {
                ParcelFileDescriptor parcelFileDescriptor;
                try {
                    // Picture clips are read through a read-only descriptor from the content
                    // resolver and rendered with the same per-clip arrays and shared audio buffer
                    // as video clips.
                    parcelFileDescriptor = context.getContentResolver().openFileDescriptor(resolvedUri, "r");
                    SlideshowMaker.FileSlide fileSlide = new SlideshowMaker.FileSlide(parcelFileDescriptor, exportParams.getResolution().getSize());
                    SlideshowMaker.BalancedScaler scaler = new SlideshowMaker.BalancedScaler();
                    PictureClipRenderer slide = new PictureClipRenderer(
                            exportParams,
                            i,
                            globalFrameTime,
                            videoDurations.get(i),
                            renderer,
                            exportSession,
                            srcAudioBuffers.get(i),
                            frameTimes.get(i),
                            speedArrays.get(i),
                            outputAudioBuffer,
                            fileSlide,
                            scaler
                    );
                    slide.render();

                } catch (Exception e) {
                    // Any failure while opening, scaling or rendering the picture is rethrown as
                    // MessageException2 carrying the export file name.
                    throw new MessageException2("Error make video from picture on " + exportParams.getFileName());
                }
            }
            globalFrameTime += videoDurations.get(i);
        }
    }
}
