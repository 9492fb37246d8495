/*
 * Renders camera frames to a GL surface and converts frames to packed 32-bit pixels on the CPU.
 * Uploads arrive through renderImageAt, which fills a four-slot ring of frame bundles. draw reads
 * the newest slot, renders it into an offscreen framebuffer sized to the preview, then copies that
 * texture into a centered viewport on the current framebuffer. surfaceCreated must run before draw
 * or captureBlit can do anything, and surfaceChanged sets the on-screen viewport. The frame index
 * is shared between the upload and draw sides, and only the synchronized ring methods touch it.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.gl.FrameBundle;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class FrameRenderer2 implements com.fenriro.sdk.core.RenderEngine {
    /**
     * Identity matrix set in the constructor and passed as both matrices when drawing the
     * offscreen texture, so that texture is drawn without transformation.
     */
    private final float[] mvpMatrix;
    /**
     * Ring of four reusable upload targets, indexed by frameIndex; a slot stays null until the
     * first upload into it.
     */
    private final FrameBundle[] frameBundles;
    /**
     * Holds the framebuffer that was bound when draw started, so it can be rebound after the
     * offscreen pass.
     */
    private final int[] boundFramebuffer;
    @NonNull
    private final com.fenriro.sdk.core.FrameSizeProvider surfaceProvider;
    private com.fenriro.sdk.core.gl.Viewport eglSurface;
    /**
     * Slot the next upload writes to; the slot before it (wrapping from 0 to 3) holds the newest
     * frame.
     */
    private int frameIndex;
    /**
     * Preview size taken from the provider on surface creation or change; while it is null, draw
     * and captureBlit do nothing.
     */
    private Size surfaceSize;
    private TextureDrawer effectRenderer;
    /**
     * Offscreen framebuffer the frame bundle draws into; its colour texture is what reaches the
     * screen and what captureBlit reads.
     */
    private com.fenriro.sdk.core.gl.Framebuffer offscreenTarget;
    /**
     * Each mapper turns a source pixel's column and row into an index in an output whose rows are
     * sourceHeight pixels wide, so the output is rotated relative to the source.
     */
    final OrientationMapper orientationNormal;
    final OrientationMapper orientationMirrored;
    final OrientationMapper orientationMirroredRot90;
    private final com.fenriro.sdk.core.MetadataProvider bundleFactory;

    static {
        // Runs once when the class loads, so the native library is present before any instance
        // exists.
        System.loadLibrary("native-core-sdk");
    }

    public FrameRenderer2(@NonNull com.fenriro.sdk.core.FrameSizeProvider provider) {
        // Output row is the source column and output column is height-1-row; for a 4x3 source,
        // pixel (column 0, row 0) lands at index 2, the end of the first output row.
        this.orientationNormal = (sourceWidth, sourceHeight, column, row) ->
                sourceHeight * column + (sourceHeight - 1 - row);
        // Like the normal mapping but output rows also run in reverse column order; for a 4x3
        // source, (0,0) lands at 3*3+2 = 11, the last output index.
        this.orientationMirrored = (sourceWidth, sourceHeight, column, row) ->
                sourceHeight * (sourceWidth - 1 - column) + (sourceHeight - 1 - row);
        // Output row is the source column and output column is the source row, with no reversal;
        // for a 4x3 source, (0,0) stays at index 0 and (1,2) lands at 5.
        this.orientationMirroredRot90 = (sourceWidth, sourceHeight, column, row) ->
                sourceHeight * column + row;
        this.frameBundles = new FrameBundle[4];
        this.mvpMatrix = new float[16];
        this.boundFramebuffer = new int[1];
        this.bundleFactory = new DefaultProvider();
        this.surfaceProvider = provider;
        Matrix.setIdentityM(this.mvpMatrix, 0);
    }

    @Override
    public void release() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void loadEffect(String effectPath) {
    }

    @Override
    public void captureBlit(int targetWidth, int targetHeight) {
        // surfaceSize is only set by surfaceCreated or surfaceChanged, so this skips blits before
        // the surface exists.
        if (this.surfaceSize == null) {
            return;
        }
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, this.offscreenTarget.getFramebufferId());
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0);
        // Copies the whole preview-sized offscreen image to the default framebuffer, stretching it
        // to the target size with linear filtering.
        GLES30.glBlitFramebuffer(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight(),
                0, 0, targetWidth, targetHeight,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_LINEAR);
    }

    @Override
    public void setImageData(FullImageDataParams imageParams) {
    }

    @Override
    public long draw() {
        FrameBundle bundle = this.currentBundle();
        // Returns -1 when nothing has been uploaded yet or no surface exists; before any upload,
        // frameIndex is 0, so currentBundle reads slot 3, which is null.
        if (bundle == null || this.surfaceSize == null) {
            return -1L;
        }
        // The caller's framebuffer binding is saved so the frame can be drawn offscreen first and
        // the original target restored for the on-screen pass.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, this.boundFramebuffer, 0);
        // Depth testing is off for both flat passes and turned back on at the end, leaving that
        // state as it was found for other GL code.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.offscreenTarget.getFramebufferId());
        GLES20.glViewport(0, 0, this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        bundle.draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.boundFramebuffer[0]);
        // Applies the centered viewport computed in surfaceChanged before drawing the offscreen
        // texture to the restored framebuffer.
        this.eglSurface.apply();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        TextureDrawer effectRenderer = this.effectRenderer;
        int targetId = this.offscreenTarget.getTextureId();
        float[] matrix = this.mvpMatrix;
        effectRenderer.draw(true, targetId, matrix, matrix);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Returns the timestamp stored with the drawn bundle, letting the caller match the shown
        // frame to its capture time.
        return bundle.getTimestamp();
    }

    @Override
    public void setCameraParams(com.fenriro.sdk.core.params.CameraParams params) {
    }

    @Override
    public com.fenriro.sdk.core.ContextInitializer getInitializer() {
        return null;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return null;
    }

    // This renderer draws the camera frames without effects, so it has no effect viewport or mask.
    @Override
    public void setViewport(float width, float height, int safeAreaBottom, int safeAreaTop, boolean flag) {
    }

    @Override
    public void setMaskIntensity(int intensity) {
    }

    @Override
    public ArEffectInfo loadTexture(String texturePath) {
        return new ArEffectInfo();
    }

    @Override
    public void setEffectListener(String eventId, com.fenriro.sdk.core.EffectActivationListener listener) {
    }

    @Override
    public void renderImageAt(FullImageDataParams imageParams, long frameTimestamp) {
        // Gets the bundle for the current slot, recreated if the frame's size or format changed,
        // then uploads pixels and advances, so the next draw shows this frame.
        FrameBundle bundle = this.obtainBundle(imageParams.getWidth(), imageParams.getHeight(),
                imageParams.getPixelFormat());
        bundle.upload(imageParams, frameTimestamp);
        this.advanceIndex();
    }

    @Override
    public void setCropRegion(Rect sourceRect, Rect targetRect) {
    }

    @Override
    public void setEffectParams(com.fenriro.sdk.core.params.TextOnMaskInfo textMaskInfo) {
    }

    @Override
    public com.fenriro.sdk.core.MetadataProvider getMetadataProvider() {
        // Always the same instance created in the constructor.
        return this.bundleFactory;
    }

    private OrientationMapper selectOrientation(@NonNull FullImageDataParams imageParams) {
        OrientationMapper mapper;
        // Mirrored frames with DEG_90 orientation use the unreversed mapping, mirrored frames in
        // any other orientation use the doubly reversed one, and unmirrored frames use the normal
        // mapping.
        if (imageParams.isRequireMirroring()) {
            mapper = imageParams.getCameraOrientation() == CameraOrientation.DEG_90 ?
                    this.orientationMirroredRot90 :
                    this.orientationMirrored;
        } else {
            mapper = this.orientationNormal;
        }
        return mapper;
    }

    @Override
    public ByteBuffer readFrame(FullImageDataParams imageParams, com.fenriro.sdk.core.params.PixelFormat2 outputFormat, com.fenriro.sdk.core.params.ProcessImageParams2 processParams) {
        // Output is width*height packed ints in native byte order, written at mapped indices, so
        // its layout is rotated to rows of height pixels.
        if (imageParams.getPixelFormat() == ImageFormat.YUV_420_888) {
            int width = imageParams.getWidth();
            int height = imageParams.getHeight();
            ByteBuffer yPlane = imageParams.getPlane0();
            ByteBuffer uPlane = imageParams.getPlane1();
            ByteBuffer vPlane = imageParams.getPlane2();
            ByteBuffer outputBuffer = ByteBuffer.allocate(width * 4 * height);
            IntBuffer outputIntBuffer = outputBuffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            OrientationMapper mapper = this.selectOrientation(imageParams);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    // Chroma planes have half the resolution in both directions, so each 2x2 block
                    // of luma pixels shares one U and one V sample.
                    int uPlaneRow = row >> 1;
                    int uPlaneColumn = column >> 1;
                    // The luma index assumes one byte per pixel and uses only the row stride,
                    // while the chroma indices also use their pixel strides.
                    int yIndex = column + row * imageParams.getRowStride0();
                    int yValue = yPlane.get(yIndex) & 0xFF;
                    int uIndex = uPlaneRow * imageParams.getRowStride1() + uPlaneColumn * imageParams.getPixelStride1();
                    int uValue = uPlane.get(uIndex) & 0xFF;
                    int vIndex = uPlaneRow * imageParams.getRowStride2() + uPlaneColumn * imageParams.getPixelStride2();
                    int vValue = vPlane.get(vIndex) & 0xFF;
                    // Luma below 16 clamps to 0 before scaling; for Y=235 and U=V=128 the chroma
                    // terms vanish and each channel is (int)(219*1.164) = 254, while Y=16 gives
                    // black.
                    float yScaled = Math.max(yValue - 16, 0) * 1.164F;
                    float uCentered = uValue - 128;
                    float vCentered = vValue - 128;
                    int red = (int) (yScaled + vCentered * 1.596F);
                    int green = (int) (yScaled - vCentered * 0.813F - uCentered * 0.391F);
                    int blue = (int) (yScaled + uCentered * 2.018F);
                    // Clamping keeps each channel in 0..255 so the shifts below cannot spill into
                    // the neighbouring channel.
                    red = red < 0 ? 0 : Math.min(red, 255);
                    green = green < 0 ? 0 : Math.min(green, 255);
                    blue = blue < 0 ? 0 : Math.min(blue, 255);
                    // The constant fills the top byte with ones, and red, green and blue occupy
                    // the next three bytes.
                    int pixel = -16777216 | red << 16 | green << 8 | blue;
                    int mappedIndex = mapper.mapIndex(width, height, column, row);
                    outputIntBuffer.put(mappedIndex, pixel);
                }
            }
            return outputBuffer;
        } else if (imageParams.getPixelFormat() == PixelFormat.RGBA_8888) {
            int width = imageParams.getWidth();
            int height = imageParams.getHeight();
            ByteBuffer sourceBuffer = imageParams.getPlane0();
            ((Buffer) sourceBuffer).rewind();
            IntBuffer sourceIntBuffer = sourceBuffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            ByteBuffer outputBuffer = ByteBuffer.allocate(width * 4 * height);
            IntBuffer outputIntBuffer = outputBuffer.order(ByteOrder.nativeOrder()).asIntBuffer();
            OrientationMapper mapper = this.selectOrientation(imageParams);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    // The row stride is in bytes and the int buffer indexes 4-byte pixels, so the
                    // product is divided by 4; with a 4096-byte stride, row 2 starts at int 2048.
                    int sourceIndex = column + row * imageParams.getRowStride0() / 4;
                    int pixel = sourceIntBuffer.get(sourceIndex);
                    int mappedIndex = mapper.mapIndex(width, height, column, row);
                    outputIntBuffer.put(mappedIndex, pixel);
                }
            }
            return outputBuffer;
        }
        // Formats other than YUV_420_888 and RGBA_8888 produce no output.
        return null;
    }

    @Override
    public void setParameter(String parameterName, String value) {
    }

    @Override
    public ArEffectInfo getEffectConfig(String name) {
        return new ArEffectInfo();
    }

    @Override
    public void clearEffect() {
    }

    @Override
    public void invokeMethod(String methodName, String params) {
    }

    @Override
    public ByteBuffer readPixels(int width, int height) {
        return null;
    }

    @Override
    public void setEffectSize(int width, int height) {
    }

    @Override
    public void surfaceChanged(int width, int height) {
        this.surfaceSize = this.surfaceProvider.getPreviewSize();
        this.eglSurface = new com.fenriro.sdk.core.gl.Viewport(this.surfaceSize);
        // The viewport keeps the preview's aspect at full surface height; a 720x1280 preview on a
        // 1200x1920 surface gives width 1920*0.5625 = 1080 and x = (1200-1080)/2 = 60.
        int viewportWidth = (int) (height * ((float) this.surfaceSize.getWidth() / this.surfaceSize.getHeight()));
        int x = (width - viewportWidth) / 2;
        // If the surface is narrower than the scaled width, x becomes negative and the image is
        // cropped equally on both sides.
        this.eglSurface.set(x, 0, viewportWidth, height);
    }

    @Override
    public void surfaceCreated(int width, int height) {
        this.surfaceSize = this.surfaceProvider.getPreviewSize();
        this.eglSurface = new com.fenriro.sdk.core.gl.Viewport(this.surfaceSize);
        // The offscreen target is sized to the preview, not the surface, so draw and captureBlit
        // both use surfaceSize as its extent.
        this.effectRenderer = new TextureDrawer(false);
        this.offscreenTarget = com.fenriro.sdk.core.gl.Framebuffer.create(this.surfaceSize.getWidth(), this.surfaceSize.getHeight());
    }

    @Override
    public void surfaceDestroyed() {
        if (this.effectRenderer != null) {
            this.effectRenderer.release();
            this.effectRenderer = null;
        }
        if (this.offscreenTarget != null) {
            this.offscreenTarget.release();
            this.offscreenTarget = null;
        }
        // All slots are released and cleared so the next upload recreates them on a live GL
        // context; frameIndex is left as is.
        for (int i = 0; i < this.frameBundles.length; ++i) {
            if (this.frameBundles[i] != null) {
                this.frameBundles[i].release();
            }
            this.frameBundles[i] = null;
        }
    }

    /**
     * Synchronized with obtainBundle and advanceIndex so draw never sees the index halfway through
     * a wrap; it returns the slot written just before the current one.
     */
    public synchronized FrameBundle currentBundle() {
        int prevIndex = this.frameIndex - 1;
        if (prevIndex < 0) prevIndex = this.frameBundles.length - 1;
        return this.frameBundles[prevIndex];
    }

    @NonNull
    public synchronized FrameBundle obtainBundle(int width, int height, int format) {
        // A slot is reused when width, height and format still match, avoiding reallocation per
        // frame; otherwise the old bundle is released before the new one replaces it.
        FrameBundle bundle = this.frameBundles[this.frameIndex];
        if (bundle == null) {
            bundle = FrameBundle.create(width, height, format);
            this.frameBundles[this.frameIndex] = bundle;
        } else if (bundle.differsFrom(width, height, format)) {
            bundle.release();
            bundle = FrameBundle.create(width, height, format);
            this.frameBundles[this.frameIndex] = bundle;
        }
        return bundle;
    }

    public synchronized void advanceIndex() {
        // Wraps after the last slot, so indices cycle 0,1,2,3,0.
        ++this.frameIndex;
        if (this.frameIndex >= this.frameBundles.length) {
            this.frameIndex = 0;
        }
    }

    @Override
    public void playbackPause() {
    }

    @Override
    public void playbackPlay() {
    }

    @Override
    public void playbackStop() {
    }

    private interface OrientationMapper {
        int mapIndex(int width, int height, int column, int row);
    }
}
