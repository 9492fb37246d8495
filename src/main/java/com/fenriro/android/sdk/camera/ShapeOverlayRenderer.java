/*
 * Draws several sources onto one GL surface, each clipped by a shape mask. setSources builds one
 * Layer per source. setConfig stores a DrawPlan and rebuilds each layer's mask texture and quad
 * from that spec's resolver. draw pulls a frame from every source, rebuilds all layers when any
 * frame appeared, vanished or changed size, then draws the planned layers in plan order through an
 * orthographic matrix in surface pixel units; with the empty plan only the camera layer is drawn.
 * Every method that reaches updateTexture, draw or release issues GL calls, so it needs the
 * current GL context.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.Shape;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.encoding.AudioEncodeSource;
import com.fenriro.sdk.core.encoding.AudioFrameCallback;
import com.fenriro.sdk.core.gl.GlLog;
import com.fenriro.sdk.core.gl.GlSurface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.DrawPlan;
import unnamed.VideoSource;
import unnamed.DrawSpec;
import unnamed.GlRenderer;
import unnamed.PipParamsSourceDrawData;
import unnamed.VideoFrame;

/**
 * <p><b>Be sure to {@linkplain #release() release()} the renderer after usage
 * but while you have valid GL context.</b></p>
 */
public class ShapeOverlayRenderer implements GlSurface {

    /**
     * Fixed at construction; it sets the projection bounds and is the first argument passed to
     * every spec resolver.
     */
    private final Size surfaceSize;
    private final GlRenderer glRenderer;

    /**
     * Maps x in [0, width] and y in [0, height] to clip space, so the rect coordinates that
     * updateVertices writes are plain surface pixels.
     */
    private final float[] orthoMatrix = new float[16];
    /**
     * One entry per source given to setSources, in that order. Layers are found by source type, so
     * when two sources share a type findLayer always returns the first of them.
     */
    private final List<Layer> layers = new ArrayList<>();

    /**
     * Equality with DrawPlan.EMPTY is what sends draw down the camera-only path.
     */
    private DrawPlan plan = DrawPlan.EMPTY;

    /**
     * Initial contents of every layer's vertex buffer: four corners of three floats each, in the
     * same corner order that updateVertices writes later.
     */
    private static final float[] quadVertices = new float[]
            {
                    // X, Y, Z
                    -1.0f, -1.0f, 0f,
                    1.0f, -1.0f, 0f,
                    -1.0f, 1.0f, 0f,
                    1.0f, 1.0f, 0f
            };

    /**
     * Per-source state: the vertex quad, the mask texture id (0 means no texture), the latest
     * frame, and a dirty flag that asks refreshIfDirty for a rebuild.
     */
    private static class Layer {

        private final VideoSource source;
        private final FloatBuffer vertexBuffer;
        private int textureId;
        private VideoFrame frame;
        private boolean dirty;

        public Layer(@NonNull VideoSource source) {
            this.source = source;
            // Direct, native-order storage of 12 floats at 4 bytes each, so GL can read the
            // vertices outside the Java heap.
            vertexBuffer = ByteBuffer
                    .allocateDirect(quadVertices.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) vertexBuffer.put(quadVertices)).rewind();
        }

        public void setFrame(@Nullable VideoFrame frame) {
            // Marks the layer dirty when either the new or the previous frame is null, or the size
            // differs. A 1280x720 frame after another 1280x720 frame keeps the current mask; a
            // 720x1280 frame forces a rebuild. While a source keeps returning null, the layer is
            // marked again on every call.
            if (frame == null || this.frame == null || (frame.getWidth() != this.frame.getWidth()) || (frame.getHeight()) != this.frame.getHeight()) {
                dirty = true;
            }
            this.frame = frame;
        }
    }

    public ShapeOverlayRenderer(@NonNull Size surfaceSize) {
        this.surfaceSize = surfaceSize;
        this.glRenderer = new GlRenderer();
        // This orthoMatrix let us use screen Width and Height units
        Matrix.orthoM(orthoMatrix, 0, 0, surfaceSize.getWidth(), 0, surfaceSize.getHeight(), -1, 1);
    }

    /**
     * Rasterizes the spec's shape into a one-byte-per-pixel bitmap the size of its rect and
     * uploads it as the layer's mask texture. Without a usable rect and shape, any existing
     * texture is deleted and the id goes back to 0.
     */
    private static void updateTexture(@NonNull Layer layer, @Nullable PipParamsSourceDrawData pipParams) {
        Rect rect = null;
        Shape shape = null;

        if (pipParams != null) {
            rect = pipParams.getRect();
            shape = pipParams.getShape();
        }

        // Both must be present and have positive size; a zero or negative width or height takes
        // the delete branch.
        if (rect != null && shape != null && rect.width() > 0 && rect.height() > 0) {

            // rect.width and rect.height should divide by 4 in OpenGl
            // Because OpenGL allows textures to be aligned to a 4 pixel boundary by default
            int width = rect.width() % 4 == 0 ? rect.width() : Math.max(4, Math.round(rect.width() / 4.0f) * 4);
            // Rounds to the nearest multiple of 4, so the mask can shrink or grow by up to 2
            // pixels: 101 gives 25.25, which rounds to 25, giving 100; 102 gives 25.5, which
            // rounds to 26, giving 104.
            int height = rect.height() % 4 == 0 ? rect.height() : Math.max(4, Math.round(rect.height() / 4.0f) * 4);
            // ALPHA_8 stores one byte per pixel, so the bitmap fits exactly into a width*height
            // byte buffer.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            p.setStyle(Paint.Style.FILL);
            // A fully opaque fill, so pixels inside the shape get the maximum byte value and
            // pixels outside stay 0.
            p.setColor(Color.WHITE);

            // The shape is sized to the rounded dimensions, not the raw rect, so it fills the
            // whole bitmap.
            shape.resize(width, height);
            shape.draw(canvas, p);

            // copyPixelsToBuffer advances the buffer position, which is why the buffer is rewound
            // before the upload.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
            bitmap.copyPixelsToBuffer(buffer);
            bitmap.recycle();

            // The texture is created on the first mask and reused afterwards; each glTexImage2D
            // call replaces its storage with the new size.
            if (layer.textureId == 0) {
                layer.textureId = GlLog.createTexture();
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textureId);

            // underlying buffer storage pointers must be
            // reset in order to start reading from
            // its beginning
            ((Buffer) buffer).rewind();
            // Uploaded as single-channel luminance bytes, matching the one-byte ALPHA_8 layout
            // copied above.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width,
                    height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                    buffer);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        } else if (layer.textureId > 0) {
            // With no params, the mask is dropped, so a layer without a frame or shape carries no
            // texture.
            GlLog.deleteTexture(layer.textureId);
            layer.textureId = 0;
        }
    }

    /**
     * Clears every flag, keeping the loop going past the first dirty layer, and then rebuilds all
     * layers once against the current plan. updateLayers sets the flag again on layers whose
     * params came back null, so those layers retry on the next draw.
     */
    private void refreshIfDirty() {
        boolean anyDirty = false;

        for (Layer layer : layers) {
            if (layer.dirty) {
                anyDirty = true;
            }
            layer.dirty = false;
        }

        if (anyDirty) {
            updateLayers(plan);
        }
    }

    /**
     * Throws a RuntimeException when no layer has the type. Every spec's layer, and CAMERA when
     * the plan is empty, must therefore match a source passed to setSources.
     */
    @NonNull
    private Layer findLayer(@NonNull unnamed.Layer sourceType) {
        for (Layer layer : layers) {
            if (layer.source.getType() == sourceType) {
                return layer;
            }
        }
        throw new RuntimeException(" Source not found ");
    }

    /**
     * Walks the specs in order, capped at the smaller of the layer and spec counts. With 3 sources
     * and 2 specs, both specs are handled; with 1 source and 2 specs, only the first is. A layer
     * with no frame gets null params, which deletes its mask and zeroes its quad.
     */
    private void updateLayers(DrawPlan plan) {
        for (int i = 0; i < Math.min(layers.size(), plan.getSpecs().size()); i++) {
            DrawSpec spec = plan.getSpecs().get(i);
            Layer layer = findLayer(spec.getLayer());
            PipParamsSourceDrawData params = null;
            if (layer.frame != null) {
                Size frameSize = new Size(layer.frame.getWidth(), layer.frame.getHeight());
                params = spec.getResolver().invoke(surfaceSize, frameSize);
            }
            // A null result, whether from a missing frame or from the resolver, keeps the layer
            // pending until a later refresh succeeds.
            if (params == null) {
                layer.dirty = true;
            }
            updateTexture(layer, params);
            updateVertices(layer.vertexBuffer, params);
        }
    }

    /**
     * Writes the corners in the order (left,bottom), (right,bottom), (left,top), (right,top), the
     * same order as quadVertices. For a rect of 10,20,110,220 that gives (10,220), (110,220),
     * (10,20), (110,20). Null params write twelve zeros, so the quad covers no area. The final
     * rewind leaves the position at 0 for the draw call.
     */
    private void updateVertices(@NonNull FloatBuffer buffer, @Nullable PipParamsSourceDrawData params) {
        if (params != null) {
            Rect rect = params.getRect();

            ((Buffer) buffer).rewind();
            buffer.put(rect.left);
            buffer.put(rect.bottom);
            buffer.put(0f);

            buffer.put(rect.right);
            buffer.put(rect.bottom);
            buffer.put(0f);

            buffer.put(rect.left);
            buffer.put(rect.top);
            buffer.put(0f);

            buffer.put(rect.right);
            buffer.put(rect.top);
            buffer.put(0f);
        } else {
            ((Buffer) buffer).rewind();
            for (int i = 0; i < 12; i++) {
                buffer.put(0f);
            }
        }
        ((Buffer) buffer).rewind();
    }

    /**
     * Forwarded to every source, whether or not the plan uses it.
     */
    public void setTimestamp(long microSecond) {
        for (Layer layer : layers) {
            layer.source.seekTo(microSecond);
        }
    }

    public void draw(long microSecond) {

        // Only a plan equal to EMPTY takes this branch; any other plan uses the layered path, even
        // when it has no specs.
        if (plan.equals(DrawPlan.EMPTY)) {
            // Camera only layer
            Layer cameraLayer = findLayer(unnamed.Layer.CAMERA);
            Objects.requireNonNull(cameraLayer).source.getFrame(microSecond);
            VideoFrame frame = cameraLayer.source.getFrame(microSecond);
            // Throws a NullPointerException if the camera source has no frame for this time.
            Objects.requireNonNull(frame);
            glRenderer.drawCamera(frame.isExternalTexture(), false, frame.getTransformMatrix(), frame.getTextureId(), null);
        } else {
            for (Layer layer : layers) {
                // Every layer gets its frame, including layers the plan does not mention, so their
                // size changes can also trigger a rebuild.
                layer.setFrame(layer.source.getFrame(microSecond));
            }

            // Has to follow the frame updates so that a size change is applied in this same draw.
            refreshIfDirty();

            // Depth testing is off, so the order of the plan alone decides which layer covers
            // which; blending is on only for this loop.
            GlLog.resetState();
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            // Every spec is drawn here, unlike updateLayers, which caps the count at the number of
            // layers.
            for (int i = 0; i < plan.getSpecs().size(); i++) {
                DrawSpec drawSpec = plan.getSpecs().get(i);
                Layer layer = findLayer(drawSpec.getLayer());
                // A layer without a current frame is skipped for this draw.
                if (layer.frame != null) {
                    glRenderer.drawLayer(
                            layer.vertexBuffer,
                            orthoMatrix,
                            layer.frame.getTextureId(),
                            layer.frame.isExternalTexture(),
                            layer.frame.isFlipped(),
                            layer.frame.getTransformMatrix(),
                            layer.textureId);
                }
            }

            // Turned off again so blending does not carry over to drawing that follows.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Collects the audio sources of the layers the plan names, in plan order, using the same cap
     * as updateLayers; sources returning null are left out, and the empty plan yields an empty
     * list.
     */
    @NonNull
    public final List<AudioEncodeSource> collectMetadata() {
        List<AudioEncodeSource> result = new ArrayList<>();
        for (int i = 0; i < Math.min(layers.size(), plan.getSpecs().size()); i++) {
            DrawSpec spec = plan.getSpecs().get(i);
            Layer layer = findLayer(spec.getLayer());
            AudioEncodeSource metaData = layer.source.getAudioSource();
            if (metaData != null) {
                result.add(metaData);
            }
        }
        return result;
    }

    /**
     * Every source gets the callback and time, whatever the plan.
     */
    public void processFrame(@Nullable AudioFrameCallback callback, long microSecond) {
        for (Layer layer : layers) {
            layer.source.setFrameCallback(callback, microSecond);
        }
    }

    /**
     * Stores the plan and rebuilds at once, which needs the GL context. Layers that have no frame
     * yet get null params and are rebuilt by the first draw that gives them one.
     */
    public void setConfig(DrawPlan plan) {
        this.plan = plan;
        updateLayers(plan);
    }

    /**
     * Replaces the layer list with fresh layers that have no frame and no texture. Call it before
     * setConfig and draw, since both look layers up by source type.
     */
    public void setSources(@NonNull VideoSource... sources) {
        layers.clear();
        for (VideoSource source : sources) {
            layers.add(new Layer(source));
        }
    }

    @Override
    public void release() {
        glRenderer.release();
        for (Layer layer : layers) {
            layer.source.release();
            GlLog.deleteTexture(layer.textureId);
        }
        layers.clear();
    }

    /**
     * Only the sources are stopped; textures and the plan stay in place.
     */
    public void stop() {
        for (Layer layer : layers) {
            layer.source.stop();
        }
    }

    /**
     * The renderer is reset before the sources are flushed.
     */
    public void flush() {
        glRenderer.reset();
        for (Layer layer : layers) {
            layer.source.reset();
        }
    }
}
