/*
 * Renders one video frame at a requested time through an effects renderer and returns it as a
 * Bitmap. extractFrame sets up an EGL context and window surface of the target size, then builds
 * an extractor owning three textures, an EffectRenderer and a video decoder; decodeFrameAt stores
 * the target time, seeks and decodes. The decoder's listener draws the first qualifying frame,
 * reads the pixels back, flips them and stops the decoder, and extractFrame then releases the EGL
 * objects.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class VideoFrameExtractor implements com.fenriro.sdk.core.gl.GlSurface {

    private final com.fenriro.sdk.ve.media.MediaDecoder decoder;
    private final EffectRenderer renderer;
    private final int[] textures = new int[3];
    @NonNull
    private final Size size;
    private Bitmap frameBitmap;
    private long targetTimeNs;
    /**
     * One frame at 30 fps: 1,000,000,000 / 30 = 33,333,333 ns, the tolerance for taking a frame
     * just before the target.
     */
    private static final long FRAME_DURATION_NS = TimeUnit.SECONDS.toNanos(1) / 30;

    private VideoFrameExtractor(@NonNull Context context, @NonNull ExportProfile exportProfile, @NonNull Uri originalUri, @NonNull Timeline effects, @NonNull com.fenriro.sdk.core.gl.GlSurfaceHolder surfaceHolder, @NonNull Size targetSize) throws Exception {
        size = targetSize;
        com.fenriro.sdk.core.gl.GlLog.d("Prepare GL in Export Thread");
        // Three textures receive each decoded frame through uploadYuvTextures and go to the
        // renderer; release deletes them.
        for (int i = 0; i < textures.length; i++) textures[i] = com.fenriro.sdk.core.gl.GlLog.createTexture();
        MediaTimeline timeLineInfo = new MediaTimeline();
        renderer = EffectRenderer.create(
                        exportProfile, com.fenriro.sdk.core.params.CameraParams.SYNCHRONOUS, timeLineInfo, effects.getVisualStack(),
                        targetSize.getWidth(), targetSize.getHeight(),
                        true
        );
        decoder = com.fenriro.sdk.ve.media.MediaDecoder.createVideoDecoder(
                context,
                originalUri,
                null,
                new com.fenriro.sdk.ve.media.MediaDecoder.VideoListener() {
                    @Override
                    public void onFormatChanged(@NonNull DecodeParams decodeParams) {

                    }

                    @Override
                    public void onFrameDecoded(@NonNull DecodeParams decodeParams, @NonNull ByteBuffer byteBuffer, @NonNull MediaCodec.BufferInfo bufferInfo) {
                        long presentationTimeNs = TimeUtil.longSecondsToMillis(bufferInfo.presentationTimeUs);

                        // A frame qualifies at or past the target, or when earlier by less than
                        // one frame; with a target of 1,000,000,000 a frame at 980,000,000 is
                        // 20,000,000 short and is taken.
                        if (presentationTimeNs >= targetTimeNs || (Math.abs(presentationTimeNs - targetTimeNs)) < (FRAME_DURATION_NS)) {
                            float captureTimeStamp = (float) TimeUtil.nanosToSeconds(presentationTimeNs);
                            int deltaTime = TimeUtil.nanosToWholeMillis(presentationTimeNs);
                            com.fenriro.sdk.core.gl.Viewport viewport = new com.fenriro.sdk.core.gl.Viewport(size.getWidth(), size.getHeight());
                            // Drawing goes to the default framebuffer, the current window surface,
                            // which glReadPixels reads below.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            com.fenriro.sdk.ve.media.YuvTextureUploader.uploadYuvTextures(decodeParams, textures, byteBuffer);

                            renderer.drawWithDecoding(captureTimeStamp, decodeParams, textures, byteBuffer, new TimeBundle(0, deltaTime), viewport);
                            surfaceHolder.swapBuffers();

                            // Four bytes per RGBA pixel: a 1280x720 target needs 3,686,400 bytes.
                            ByteBuffer pixelBuffer = ByteBuffer.wrap(new byte[size.getWidth() * size.getHeight() * 4]);
                            GLES20.glReadPixels(0, 0, size.getWidth(), size.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                            Bitmap bmp = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                            bmp.copyPixelsFromBuffer(pixelBuffer);
                            Matrix matrix = new Matrix();
                            // glReadPixels returns rows bottom first, so the image is mirrored
                            // vertically about its centre to put the top row first.
                            matrix.postScale(1.0f, -1.0f, size.getWidth() / 2, size.getHeight() / 2);
                            frameBitmap = Bitmap.createBitmap(bmp, 0, 0, size.getWidth(), size.getHeight(), matrix, true);
                            bmp.recycle();

                            // Later frames also pass the time check, so without stopping each one
                            // would render again and replace frameBitmap.
                            decoder.stop();
                        }
                    }
                }
        );

        // The duration is only known once the decoder exists; timeLineInfo is the object already
        // handed to the renderer.
        timeLineInfo.setSources(Collections.singletonList(new VideoRecord(decoder.getDurationMs(), 1.0f, originalUri, "video/mp4")));
    }

    @Nullable
    public static Bitmap extractFrame(@NonNull Context context, @NonNull ExportProfile exportProfile, @NonNull Uri originalUri, @NonNull Timeline effects, long targetTimeMs, @NonNull Size targetSize) {
        com.fenriro.sdk.core.gl.EglCore eglCore = new com.fenriro.sdk.core.gl.EglCore(null, 2);
        com.fenriro.sdk.core.gl.EglWindowSurface eglWindowSurface = new com.fenriro.sdk.core.gl.EglWindowSurface(eglCore, targetSize.getWidth(), targetSize.getHeight());
        // The surface is made current and the GL state set before the extractor is built, since
        // the decode callback's GL calls go to the current context.
        eglWindowSurface.makeCurrent();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, targetSize.getWidth(), targetSize.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);

        com.fenriro.sdk.core.gl.GlLog.logGlInfo();

        // Any exception during setup or decoding is printed and yields null; the finally block
        // releases the EGL surface and context either way.
        try {
            VideoFrameExtractor extractor = new VideoFrameExtractor(context, exportProfile, originalUri, effects, eglWindowSurface, targetSize);
            Bitmap frame = extractor.decodeFrameAt(TimeUtil.millisToNanos(targetTimeMs));
            extractor.release();
            return frame;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            eglCore.prepareRelease();
            eglWindowSurface.release();
            eglCore.releaseContext();
        }

        return null;
    }

    /**
     * The target is stored before decoding because the listener compares each frame against it;
     * the result stays null if no frame qualified.
     */
    @Nullable
    private Bitmap decodeFrameAt(long targetTimeNs) throws Exception {
        this.targetTimeNs = targetTimeNs;
        decoder.setSeekPosition(targetTimeNs);
        decoder.decode();
        return frameBitmap;
    }

    @Override
    public void release() {
        // Frees the renderer and the three textures; the EGL objects belong to extractFrame, which
        // releases them itself.
        renderer.release();
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }
}
