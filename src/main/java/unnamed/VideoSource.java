/*
 * A source of frames for the camera mixer: the camera itself or picture-in-picture videos. It is
 * given videos and a time, hands out the frame for a time, may offer audio to record, and names the
 * layer it fills.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.AudioFrameCallback;

import java.util.List;

public interface VideoSource {

    void addVideos(@NonNull List<Uri> list);

    @Nullable
    VideoFrame getFrame(long time);

    void seekTo(long timeUs);

    @Nullable
    AudioEncodeSource getAudioSource();

    void setFrameCallback(@Nullable AudioFrameCallback audioFrameCallback, long timeUs);

    void release();

    void stop();

    void reset();

    @NonNull
    Layer getType();
}
