/*
 * Checks that MediaDecoder reads clip metadata from tracks registered with Robolectric's shadow
 * media extractor, and that it rejects a bad URI or a missing track. addClip registers one video
 * and one audio track under a single file URI. Each test builds decoders for that URI and compares
 * what they report with the registered formats. tearDown clears the shadow registry after every
 * test.
 */
package com.fenriro.sdk.ve.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class MediaDecoderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Uri clip = Uri.parse("file:///sdcard/clip.mp4");

    /**
     * Both tracks are registered under the same data source, so one URI yields either a video or
     * an audio decoder.
     */
    private void addClip() {
        DataSource source = DataSource.toDataSource(context, clip);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        video.setLong(MediaFormat.KEY_DURATION, 4_500_000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(source, video, new byte[16]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 4_400_000L);
        ShadowMediaExtractor.addTrack(source, audio, new byte[16]);
    }

    @After
    public void tearDown() {
        // Without this reset, tracks registered in one test would still be present for the next,
        // and the missing-track case would find a video track.
        ShadowMediaExtractor.reset();
    }

    @Test
    public void readsDurationAndTrackMetadataOfAClip() throws Exception {
        addClip();

        MediaDecoder video = MediaDecoder.createVideoDecoder(context, clip, null, null);
        // The duration was set as 4_500_000 microseconds, which is 4500 ms and 4.5 s; the seconds
        // value is a double, so it is compared within 1e-9.
        assertEquals(4500, video.getDurationMs());
        assertEquals(4.5, video.getDurationSec(), 1e-9);
        assertEquals(30, video.getFrameRate());
        assertEquals(new Size(720, 1280), video.getVideoSize());

        // The callback would receive channels, rate, buffer and info; it is empty because only
        // metadata is checked.
        MediaDecoder audio = MediaDecoder.createAudioDecoder(context, clip, (channels, rate, buffer, info) -> { });
        assertEquals(4400, audio.getDurationMs());
        assertEquals(44100, audio.getSampleRate());
        assertEquals(1, audio.getChannelCount());
    }

    @Test
    public void refusesAnEmptyUriAndAMissingTrack() {
        // Uri.EMPTY has no data source registered, and the test expects FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> MediaDecoder.createVideoDecoder(context, Uri.EMPTY, null, null));

        // This test never calls addClip, so the clip holds only this audio track; asking for a
        // video decoder must raise TrackNotFoundException.
        DataSource source = DataSource.toDataSource(context, clip);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), new byte[4]);
        assertThrows(MediaDecoder.TrackNotFoundException.class,
                () -> MediaDecoder.createVideoDecoder(context, clip, null, null));
    }
}
