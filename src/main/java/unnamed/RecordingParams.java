package unnamed;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fenriro.sdk.core.ResolutionPreset;

import java.util.concurrent.TimeUnit;

/**
 * Recording parameters.
 * <p>
 * This class is a storage for recording parameters.
 */
public final class RecordingParams {

    private static final int FRAME_RATE = 30;
    private static final int CHANNEL_COUNT = 2;
    private static final int SAMPLE_WIDTH = 2;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_BIT_RATE = 192;
    private static final int AUDIO_SAMPLE_RATE = 48000;
    private static final int AUDIO_FRAME_ALIGNMENT = CHANNEL_COUNT * SAMPLE_WIDTH;
    private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * @return Frame rate in fps for the video recording
     */
    public static int getFrameRate() {
        return FRAME_RATE;
    }

    /**
     * @return Audio bit rate for the audio recording
     */
    public static int getAudioBitrate() {
        return AUDIO_BIT_RATE;
    }

    /**
     * @return Number of bytes per audio sample
     */
    public static int getBytesPerSample() {
        return SAMPLE_WIDTH;
    }

    /**
     * @return Number of audio channels in recording
     */
    public static int getChannelCount() {
        return CHANNEL_COUNT;
    }

    /**
     * @return Sample width in bytes
     */
    public static int getSampleWidth() {
        return SAMPLE_WIDTH;
    }

    /**
     * @return Stereo channel mask
     */
    public static int getChannelMask() {
        return CHANNEL_MASK;
    }

    /**
     * @return A MIME type used by audio encoder
     */
    public static String getAudioMimeType() {
        return AUDIO_MIME_TYPE;
    }

    /**
     * @return Audio sample rate in Hertz
     */
    public static int getAudioSampleRate() {
        return AUDIO_SAMPLE_RATE;
    }

    /**
     * @return Audio frame alignment in bytes. The offset should be divided by this number with no
     * remainder
     */
    public static int getFrameAlignment() {
        return AUDIO_FRAME_ALIGNMENT;
    }

    private static long alignToFrame(long offset) {
        return offset - (offset % getFrameAlignment());
    }

    /**
     * @param bytes A number of bytes to convert to nanos
     * @return Duration of audio signal in nanos with size of {@code bytes}. It's non precision
     * conversion. Real duration may vary.
     */
    public static long audioBytesToNanos(int bytes) {
        final int bytesOfOneFrame = getChannelCount() * getBytesPerSample();
        final int samplesPerSec = bytes / bytesOfOneFrame;
        final long samplesPerNanos = samplesPerSec * TimeUnit.SECONDS.toNanos(1) / getAudioSampleRate();
        return alignToFrame(samplesPerNanos);
    }

    /**
     * @param nanos Duration of signal in nanos
     * @return A number of bytes. It's non precision conversion. Real duration may vary.
     */
    public static int nanosToAudioBytes(long nanos) {
        return (int) alignToFrame(
                (int) Math.round(TimeUtil.nanosToSeconds(nanos) * getChannelCount() * getBytesPerSample() * getAudioSampleRate())
        );
    }

    @NonNull
    public static MediaFormat createAudioFormat() {
        final MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, AUDIO_SAMPLE_RATE, CHANNEL_COUNT);
        format.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, CHANNEL_MASK);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 131072);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 48000);
        return format;
    }

    private static int estimateBitrate(@NonNull Size frameSize, @NonNull VideoEncoderType type, float scaling) {
        int bitRate;
        final int defaultBitrate = ResolutionPreset.findBitrate(frameSize);
        if (defaultBitrate != -1) {
            bitRate = defaultBitrate;
        } else {
            bitRate = frameSize.getWidth() * frameSize.getHeight() / 175 * 1024;
        }
        if (type == VideoEncoderType.H265_MAIN) {
            bitRate = (int) (bitRate / 1.5);
        }
        return Math.round(bitRate + ((scaling - 1) * bitRate / 2));
    }

    /**
     * @param frameSize A frame size
     * @param scaling   A quality scaling factor
     * @return Total bitrate in bps
     */
    public static int getTotalBitrate(@NonNull Size frameSize, float scaling) {
        return estimateBitrate(frameSize, VideoEncoderType.H264_BASELINE, scaling) + 131072;
    }

    @NonNull
    @VisibleForTesting
    public static MediaFormat createVideoFormat(@NonNull Size frameSize, @NonNull VideoEncoderType type, float scaling, boolean longInterval) {
        final MediaFormat format = MediaFormat.createVideoFormat(type.getMimeType(), frameSize.getWidth(), frameSize.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_BIT_RATE, estimateBitrate(frameSize, type, scaling));
        if (type.getProfile() != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, type.getProfile());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (type.getLevel() != null) {
                format.setInteger(MediaFormat.KEY_LEVEL, type.getLevel());
            }
        }

        float keyInterval = longInterval ? 2 : 1f / 6;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyInterval);
        } else {
            int iInterval = Math.max(1, Math.round(keyInterval));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iInterval);
        }
        return format;
    }

    @NonNull
    public static MediaFormat createBestFormat(@NonNull Size frameSize, float scaling) {
        return selectFormat(frameSize, scaling, true);
    }

    @NonNull
    public static MediaFormat createBaselineFormat(@NonNull Size frameSize, float scaling) {
        return selectFormat(frameSize, scaling, false);
    }

    @NonNull
    private static MediaFormat selectFormat(@NonNull Size frameSize, float scaling, boolean longInterval) {
        VideoEncoderType[] types = VideoEncoderType.getAvailableTypes();
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        // Use the first available type that the device can encode
        for (VideoEncoderType type : types) {
            final MediaFormat format = createVideoFormat(frameSize, type, scaling, longInterval);
            if (codecList.findEncoderForFormat(format) != null) {
                Log.d("RecordingParams", "Choose codec " + type.name());
                return format;
            }
        }
        return createVideoFormat(frameSize, VideoEncoderType.H264_BASELINE_FALLBACK, scaling, longInterval);
    }

}
