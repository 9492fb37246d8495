/*
 * Renders an effect over video frames that arrive in one of two ways. A GL texture is converted by
 * drawFrame into one preallocated YUV buffer, while decoder output is sliced by updateFrame into
 * planes without copying. Both paths only rebuild imageParams, the shared frame description that
 * draw later passes to the player before drawing into the given framebuffer, so one
 * of them must run before each render to show the current frame. updateEffectSize keeps the
 * player's effect size in step with frame size and rotation, and after release every rendering
 * call returns early.
 */
package unnamed;

import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.RenderEngine;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class MaskOnVideoRenderer implements VideoRenderer {
    /**
     * Writes converted texture pixels into yuvBuffer, so the three plane slices see each new frame
     * in place.
     */
    private final TextureYuvConverter frameRenderer;
    @Nullable
    private RenderEngine effectPlayer;
    /**
     * Latest frame description: replaced by drawFrame and updateFrame, and read by
     * draw.
     */
    private FullImageDataParams imageParams;
    @NonNull
    private final Rect currentRect = new Rect();
    @NonNull
    private final Rect fullRect;
    @NonNull
    private final com.fenriro.sdk.core.params.CameraParams mode;
    private final int width;
    private final int height;
    /**
     * Holds one full frame: w*h bytes of Y followed by two quarter-size chroma planes, e.g.
     * 640x480 gives 307200 + 76800 + 76800 = 460800 bytes.
     */
    private final ByteBuffer yuvBuffer;
    private final ByteBuffer yPlane;
    private final ByteBuffer uPlane;
    private final ByteBuffer vPlane;
    /**
     * Null until the first data source or reset; release uses it to decide whether playback must
     * be stopped.
     */
    private Uri mediaUri;

    public MaskOnVideoRenderer(@NonNull RenderEngine effectPlayer, int w, int h,  int textureId, @NonNull com.fenriro.sdk.core.params.CameraParams mode) {
        int ypsize = w * h, upsize = ypsize / 4;
        this.width = w;
        this.height = h;
        // Planes are cut from this one buffer at 0, ypsize and upsize * 5, which equals ypsize +
        // upsize because ypsize is four times upsize; for 640x480, U starts at 307200 and V at
        // 384000.
        this.yuvBuffer = ByteBuffer.allocateDirect(w * 3 * h / 2);
        // Y
        yPlane = sliceBuffer(yuvBuffer, 0, ypsize);
        // U
        uPlane = sliceBuffer(yuvBuffer, ypsize, upsize);
        // V
        vPlane = sliceBuffer(yuvBuffer, upsize * 5, upsize);

        // Until the first frame arrives, the player gets these planes with row strides w, w/2 and
        // w/2 and pixel stride 1, matching the layout sliced above.
        imageParams = new FullImageDataParams(w, h,
                yPlane, uPlane, vPlane,
                w, w/2, w/2,
                1, 1, 1,
                CameraOrientation.DEG_0, false,
                0, 35); //0x23 yuv_420_888

        fullRect = new Rect(0,0,w,h);
        this.mode = mode;

        // A failure during player setup is only logged. effectPlayer is already assigned by then,
        // so later calls still go to it.
        try {
            this.effectPlayer = effectPlayer;
            this.effectPlayer.setCameraParams(mode);
            this.effectPlayer.surfaceCreated(w, h);
        } catch (Exception e) {
            Log.e("MaskOnVideoRenderer", "Error while creating EffectPlayer. W = " + w + ", H = " + h + ", texture = " + textureId, e);
        }
        frameRenderer = new TextureYuvConverter(w, h);

        com.fenriro.sdk.core.gl.GlLog.d("Mask Renderer Create");
    }

    /**
     * Returns a view that shares buffer's memory from offset for size bytes. Rewinding the parent
     * afterwards puts it back at position 0, so the next slice starts from a known state.
     */
    @NonNull
    private ByteBuffer sliceBuffer(@NonNull ByteBuffer buffer, final int offset, final int size) {
        buffer.position(offset);
        ByteBuffer retVal = buffer.slice();
        buffer.rewind();
        retVal.limit(size);
        return retVal;
    }

    /**
     * Any angle other than exactly 90, 180 or 270, including -90 or 360, maps to DEG_0.
     */
    @NonNull
    private CameraOrientation toCameraOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return CameraOrientation.DEG_90;
            case 180:
                return CameraOrientation.DEG_180;
            case 270:
                return CameraOrientation.DEG_270;
            default:
                return CameraOrientation.DEG_0;
        }
    }

    /**
     * Swaps width and height for quarter-turn rotations, e.g. 1280x720 at DEG_90 becomes 720x1280.
     * It calls the player only when the result differs from currentRect, so repeated frames of one
     * size add no calls.
     */
    private void updateEffectSize(int w, int h, @NonNull CameraOrientation orientation) {
        if (effectPlayer == null) {
            return;
        }
        int effectSizeW = w;
        int effectSizeH = h;
        switch (orientation) {
            case DEG_90:
            case DEG_270:
                effectSizeH = w;
                effectSizeW = h;
                break;
        }

        if ((effectSizeW != currentRect.right
                || effectSizeH != currentRect.bottom)) {
            currentRect.set(0, 0, effectSizeW, effectSizeH);
            effectPlayer.setEffectSize(effectSizeW, effectSizeH);
            effectPlayer.setCropRegion(currentRect, fullRect);
        }
    }


    @Override
    public void setDataSource(@NonNull EffectSource dataSource) {
        final Uri uri = dataSource.getUri();
        // A repeated URI is ignored, so passing the same source every frame does not restart
        // playback.
        if (uri != null && !uri.equals(mediaUri) && effectPlayer != null) {
            // SYNCHRONOUS mode passes the URI string to loadEffect; other modes pass it to setEffectListener with a null
            // second argument. Both are followed by playbackPlay.
            if(this.mode == com.fenriro.sdk.core.params.CameraParams.SYNCHRONOUS) {
                effectPlayer.loadEffect(uri.toString());
            } else {
                effectPlayer.setEffectListener(uri.toString(), null);
            }
            effectPlayer.playbackPlay();
            mediaUri = uri;
        }
    }

    @Override
    public void reset() {
        if (effectPlayer != null) {
            effectPlayer.release();
            // Uri.EMPTY rather than null means any real URI now differs from mediaUri, and release
            // still stops playback.
            mediaUri = Uri.EMPTY;
        }
    }

    @Override
    public void drawFrame(int texture, float[] mvp, @NonNull float[] tex_mtx) {
        final int w = width;
        final int h = height;
        // Texture input is always treated as unrotated.
        final CameraOrientation orientation = CameraOrientation.DEG_0;
        updateEffectSize(w, h, orientation);
        // Overwrites yuvBuffer, which yPlane, uPlane and vPlane view directly, so the descriptor
        // below points at the new pixels.
        frameRenderer.convert(texture, yuvBuffer, mvp, tex_mtx);
        imageParams = new FullImageDataParams(w, h,
                yPlane, uPlane, vPlane,
                w, w / 2, w / 2,
                1, 1, 1,
                orientation,
                false,
                0, 35); //0x23 yuv_420_888
    }

    @Override
    public void release() {
        RenderEngine player;
        if (mediaUri != null) {
            player = effectPlayer;
            if (player != null) {
                // stop playback before destroying the surface
                player.playbackStop();
            }
        }

        player = effectPlayer;
        if (player != null) {
            player.surfaceDestroyed();
            frameRenderer.release();
            // Clearing the field turns setDataSource, reset and draw into no-ops
            // from here on, and a second release does nothing.
            effectPlayer = null;
        }
    }


    @Override
    public void updateFrame(@NonNull ByteBuffer buf, @NonNull DecodeParams params) {
        final int color_format = params.getColorFormat();
        // Byte offset of the first chroma plane, taken as params.getBufferWidth() * params.getBufferHeight(); params.getBufferWidth() also
        // serves as the Y row stride below. For 1280 and 720 the offset is 921600.
        int offset = params.getBufferWidth() * params.getBufferHeight();
        final CameraOrientation orientation = toCameraOrientation(params.getRotationDegrees());
        updateEffectSize(params.getFrameWidth(), params.getFrameHeight(), orientation);
        // Planar input: V follows a quarter-size U, so it starts at offset * 5/4, which is 1152000
        // in the example above. Each chroma row is half the Y stride.
        if (color_format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            // U
            buf.position(offset);
            // No limit is set, so each plane view runs to the end of buf.
            ByteBuffer uPlane = buf.slice();
            // V
            buf.position(offset * 5/4);
            ByteBuffer vPlane = buf.slice();

            // rewind is called only after both slices are taken, so buf is passed with position 0
            // as the Y plane.
            imageParams = new FullImageDataParams(params.getFrameWidth(), params.getFrameHeight(),
                    buf.rewind(), uPlane, vPlane,
                    params.getBufferWidth(), params.getBufferWidth() / 2, params.getBufferWidth() / 2,
                    1, 1, 1,
                    orientation,
                    false,
                    0, 35); //0x23 yuv_420_888
        } else {
            // U
            buf.position(offset);
            ByteBuffer uPlane = buf.slice();
            // V
            buf.position(offset + 1);
            // Interleaved chroma: U and V alternate starting at offset, so V begins one byte
            // later. Both use the full Y stride with pixel stride 2.
            ByteBuffer vPlane = buf.slice();

            imageParams = new FullImageDataParams(params.getFrameWidth(), params.getFrameHeight(),
                    buf.rewind(), uPlane, vPlane,
                    params.getBufferWidth(), params.getBufferWidth(), params.getBufferWidth(),
                    1, 2, 2,
                    orientation,
                    false,
                    0, 35); //0x23 yuv_420_888
        }
    }

    @Override
    public void draw(int texture, int fboId, @Nullable FloatBuffer vertexBuffer, float flipX, float flipY) {
        final RenderEngine player = effectPlayer;
        if (player == null) {
            return;
        }
        // imageParams is not cleared here, so without a new drawFrame or updateFrame the previous
        // frame description is passed again.
        player.setImageData(imageParams);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);

        // The viewport uses the construction size, not the decoded frame size given to
        // updateEffectSize.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Calls draw repeatedly until it returns something other than -1, and the thread stays in
        // this loop until then.
        while (player.draw() == -1) {}
    }
}
