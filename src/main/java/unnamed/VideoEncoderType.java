/*
 * The video encodings recording can use, each a MIME type with an optional codec profile and
 * level. getAvailableTypes lists them in the order of preference; H264_BASELINE_FALLBACK sets no
 * profile or level, so any AVC encoder takes it.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum VideoEncoderType {
    H265_MAIN(MediaFormat.MIMETYPE_VIDEO_HEVC, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain, null),
    H264_BASELINE(MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
            MediaCodecInfo.CodecProfileLevel.AVCLevel31),
    H264_BASELINE_FALLBACK(MediaFormat.MIMETYPE_VIDEO_AVC, null, null);

    @NonNull
    private final String mimeType;
    @Nullable
    private final Integer profile;
    @Nullable
    private final Integer level;

    VideoEncoderType(@NonNull String mimeType, @Nullable Integer profile, @Nullable Integer level) {
        this.mimeType = mimeType;
        this.profile = profile;
        this.level = level;
    }

    @NonNull
    public String getMimeType() {
        return mimeType;
    }

    @Nullable
    public Integer getProfile() {
        return profile;
    }

    @Nullable
    public Integer getLevel() {
        return level;
    }

    @NonNull
    public static VideoEncoderType[] getAvailableTypes() {
        return new VideoEncoderType[]{H265_MAIN, H264_BASELINE};
    }
}
