/*
 * Composes one output frame with GLES20. Each draw method clears the first pooled target and
 * paints the input into it: a mask result, a decoded image, or an external texture. drawEffects
 * then chains the selected active effects through further pooled targets and draws the last result
 * into the caller's framebuffer. setEffects wraps each VisualEffect in an ActiveEffect, sharing
 * one FrameRenderer per source key in shaderResources. effects, activeEffects, orderedEffects and
 * the pool are reused on every call without locking.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.ve.media.DecodeParams;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders effects into a given frame. Optionally draws a mask through a {@link VideoRenderer}.
 */
public class EffectRenderer implements com.fenriro.sdk.core.gl.GlSurface {

    @NonNull
    private final com.fenriro.sdk.ve.player.TimeMapper player;
    @NonNull
    private final TextureDrawer maskDrawer;
    @NonNull
    private final TextureDrawer normalDrawer;
    @NonNull
    private final ProcessRouter overlayDrawer;
    @NonNull
    private final List<ActiveEffect> effects;
    /**
     * Keyed by DrawableSource key, so effects with the same key share one renderer; it also holds
     * the mask renderer under MASK_SHADER_KEY, which may be null.
     */
    @NonNull
    private final Map<String, FrameRenderer> shaderResources = new HashMap<>();
    private final int width;
    private final int height;
    @NonNull
    private final List<com.fenriro.sdk.core.gl.Framebuffer> framebufferPool = new ArrayList<>();
    @Nullable
    private final com.fenriro.sdk.core.gl.Framebuffer maskFramebuffer;
    @Nullable
    private final VideoRenderer maskShaderHolder;
    /**
     * Scratch lists cleared and rebuilt at the start of every drawEffects call.
     */
    @NonNull
    private final List<ActiveEffect> activeEffects = new ArrayList<>();
    @NonNull
    private final List<ActiveEffect> orderedEffects = new ArrayList<>();
    private final boolean blendEnabled;

    @NonNull
    public static EffectRenderer create(
            @NonNull ExportProfile profile,
            @NonNull com.fenriro.sdk.core.params.CameraParams cameraParams,
            @NonNull com.fenriro.sdk.ve.player.TimeMapper player,
            @Nullable List<VisualEffect> effects,
            int width,
            int height,
            boolean blendEnabled
    ) {
        // The mask renderer is made for window 0; createWithWindow passes its window explicitly
        // instead.
        return new EffectRenderer(
                player, effects, width, height,
                profile.createRenderer(width, height, 0, cameraParams), blendEnabled
        );
    }

    @NonNull
    public static EffectRenderer createWithWindow(
            @NonNull ExportProfile profile,
            @NonNull com.fenriro.sdk.core.params.CameraParams cameraParams,
            @NonNull com.fenriro.sdk.ve.player.TimeMapper player,
            @Nullable List<VisualEffect> effects,
            int width,
            int height,
            int window,
            boolean blendEnabled
    ) {
        return new EffectRenderer(
                player, effects, width, height,
                profile.createRenderer(width, height, window, cameraParams), blendEnabled
        );
    }

    @NonNull
    public static EffectRenderer createDefault(
            @Nullable List<VisualEffect> effects,
            int width,
            int height
    ) {
        // Uses DefaultTimeMapper.INSTANCE in place of a player, passes no mask renderer, and
        // leaves blending off.
        return new EffectRenderer(
                DefaultTimeMapper.INSTANCE, effects, width, height, null, false
        );
    }

    private EffectRenderer(
            @NonNull com.fenriro.sdk.ve.player.TimeMapper player,
            @Nullable List<VisualEffect> effects,
            int width,
            int height,
            @Nullable VideoRenderer maskShaderHolder,
            boolean blendEnabled
    ) {
        this.player = player;
        this.effects = new ArrayList<>();
        this.width = width;
        this.height = height;
        // The base entry is created up front, so framebufferPool.get(0) in the draw methods always
        // finds it.
        this.framebufferPool.add(com.fenriro.sdk.core.gl.Framebuffer.create(width, height));
        this.maskFramebuffer = com.fenriro.sdk.core.gl.Framebuffer.create(width, height);
        this.maskDrawer = new TextureDrawer(true);
        this.normalDrawer = new TextureDrawer(false);
        this.overlayDrawer = new ProcessRouter();

        this.maskShaderHolder = maskShaderHolder;
        // Storing the mask renderer in shaderResources lets release() free it together with the
        // effect renderers.
        this.shaderResources.put("MASK_SHADER_KEY", maskShaderHolder);
        this.blendEnabled = blendEnabled;
        // Runs last because setEffects reads width, height and shaderResources, which must already
        // be set.
        if (effects != null) {
            setEffects(effects);
        }
    }

    public void releaseMask() {
        if (this.maskShaderHolder != null) {
            this.maskShaderHolder.reset();
        }
    }

    public void drawWithMask(
            float contentLength,
            int inputFbo,
            @NonNull TimeBundle timeBundle,
            @NonNull com.fenriro.sdk.core.gl.Viewport renderTarget,
            @NonNull float[] textureTransformation,
            @NonNull float[] displayRotation,
            int framebuffer,
            boolean blend
    ) {
        // the last active effect of type 4 drives the mask renderer
        ActiveEffect maskEffect = null;
        for (int i = effects.size() - 1; i >= 0; i--) {
            ActiveEffect ae = effects.get(i);
            if (ae.isActiveAt(timeBundle) && ae.getDrawType() == 4) {
                maskEffect = ae;
                break;
            }
        }

        com.fenriro.sdk.core.gl.Framebuffer clearFramebuffer = framebufferPool.get(0);
        if (maskEffect != null) {
            // The source of a type 4 effect is cast to EffectSource and handed to the
            // mask renderer together with the input texture before the effect draws.
            EffectSource cameraToHalfScreenHVRM = (EffectSource) maskEffect.getSource();
            maskShaderHolder.setDataSource(cameraToHalfScreenHVRM);
            maskShaderHolder.drawFrame(inputFbo, textureTransformation, displayRotation);
            // The offset from computeEffectTime is divided by 1000 before draw, e.g. 1500 becomes
            // 1.5.
            float time = computeEffectTime(maskEffect, timeBundle) / 1000f;
            // The mask effect draws into maskFramebuffer first; its result is then drawn into the
            // cleared base target so drawEffects starts from it.
            maskEffect.draw(0, maskFramebuffer.getFramebufferId(), time, contentLength);
            com.fenriro.sdk.core.gl.GlLog.checkGlError("DRAW");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, clearFramebuffer.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            normalDrawer.draw(false, maskFramebuffer.getTextureId());
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, clearFramebuffer.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Without an active type 4 effect, the input texture goes straight into the base
            // target through maskDrawer.
            maskDrawer.draw(false, inputFbo, textureTransformation, displayRotation);
        }

        drawEffects(contentLength, timeBundle, renderTarget, clearFramebuffer, framebuffer, blend);
    }

    public void drawWithDecoding(
            float contentLength,
            @NonNull DecodeParams decodeParams,
            @NonNull int[] outIds,
            @NonNull ByteBuffer imageBuffer,
            @NonNull TimeBundle timeBundle,
            @NonNull com.fenriro.sdk.core.gl.Viewport renderTarget
    ) {
        ActiveEffect maskEffect = null;
        for (int i = effects.size() - 1; i >= 0; i--) {
            ActiveEffect ae = effects.get(i);
            if (ae.isActiveAt(timeBundle) && ae.getDrawType() == 4) {
                maskEffect = ae;
                break;
            }
        }

        com.fenriro.sdk.core.gl.Framebuffer clearFramebuffer = framebufferPool.get(0);
        if (maskEffect != null) {
            EffectSource cameraToHalfScreenHVRM = (EffectSource) maskEffect.getSource();
            maskShaderHolder.setDataSource(cameraToHalfScreenHVRM);
            // Same flow as drawWithMask, except that the mask renderer receives the decoded image
            // buffer and decode parameters instead of a texture.
            maskShaderHolder.updateFrame(imageBuffer, decodeParams);
            float time = computeEffectTime(maskEffect, timeBundle) / 1000f;
            // render the mask into the mask framebuffer
            maskEffect.draw(0, maskFramebuffer.getFramebufferId(), time, contentLength);

            // clear all
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, clearFramebuffer.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // draw the mask into the first pooled framebuffer
            normalDrawer.draw(false, maskFramebuffer.getTextureId());
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, clearFramebuffer.getFramebufferId());
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Without an active type 4 effect, the decoded frame is drawn into the base target
            // through overlayDrawer using the ids in outIds.
            overlayDrawer.onFrameAvailable(
                    decodeParams.getColorFormat(),
                    false,
                    outIds,
                    decodeParams.getDisplayMatrix(),
                    decodeParams.getTextureMatrix()
            );
        }
        // The result of this path always goes to framebuffer 0 with blending off.
        drawEffects(contentLength, timeBundle, renderTarget, clearFramebuffer, 0, false);
    }

    public void drawWithoutMask(
            float contentLength,
            int inputFbo,
            @NonNull TimeBundle timeBundle,
            @NonNull com.fenriro.sdk.core.gl.Viewport renderTarget,
            @NonNull float[] textureTransformation,
            @NonNull float[] displayRotation,
            int framebuffer,
            boolean blend
    ) {
        // Skips the type 4 search: the external texture is drawn into the base target and effects
        // follow.
        com.fenriro.sdk.core.gl.Framebuffer clearFramebuffer = framebufferPool.get(0);

        // clear all
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, clearFramebuffer.getFramebufferId());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Draw external texture on target
        normalDrawer.draw(true, inputFbo, textureTransformation, displayRotation);
        drawEffects(contentLength, timeBundle, renderTarget, clearFramebuffer, framebuffer, blend);
    }

    public void setEffects(@NonNull List<VisualEffect> effects) {
        // Only the effect list is replaced; renderers already in shaderResources stay and are
        // reused for matching keys until release.
        this.effects.clear();
        for (VisualEffect effect : effects) {
            DrawableSource source = effect.getEffect();
            String key = source.getKey();
            FrameRenderer resource = shaderResources.get(key);
            if (resource == null) {
                // A renderer is created once per key, sized to the output width and height.
                resource = source.createDrawable(new Size(width, height));
                shaderResources.put(key, resource);
            }
            this.effects.add(new ActiveEffect(source, resource, effect, source.getType()));
        }
    }

    @NonNull
    private com.fenriro.sdk.core.gl.Framebuffer acquireFramebuffer(int idx) {
        // Adds entries one at a time until index idx exists, e.g. idx 2 on a pool of 1 adds two;
        // entries persist and are reused on later frames.
        while (framebufferPool.size() <= idx) {
            framebufferPool.add(com.fenriro.sdk.core.gl.Framebuffer.create(width, height));
        }
        return framebufferPool.get(idx);
    }
    private void drawEffects(
            float contentLength,
            @NonNull TimeBundle timeBundle,
            @NonNull com.fenriro.sdk.core.gl.Viewport renderTarget,
            @NonNull com.fenriro.sdk.core.gl.Framebuffer clearFramebuffer,
            int framebuffer,
            boolean blend
    ) {
        activeEffects.clear();
        orderedEffects.clear();

        // Active effects keep their list order, which the type 2 and type 5 passes below follow.
        for (int i = 0; i < this.effects.size(); i++) {
            ActiveEffect ae = this.effects.get(i);
            if (ae.isActiveAt(timeBundle)) {
                activeEffects.add(ae);
            }
        }
        if (activeEffects.size() > 0) {
            boolean faceDrawerSelected = false;
            boolean backgroundDrawerSelected = false;

            // pick the last active effect of type 1 and of type 0
            for (int i = activeEffects.size() - 1; i >= 0; i--) {
                ActiveEffect ae = activeEffects.get(i);
                // The backward scan finds the latest type 1 and the latest type 0 effect;
                // inserting each at index 0 restores their original relative order, e.g. [A0, B1,
                // C0] yields [B1, C0].
                if (ae.getDrawType() == 1 && !faceDrawerSelected) {
                    orderedEffects.add(0, ae);
                    faceDrawerSelected = true;
                }
                if (ae.getDrawType() == 0 && !backgroundDrawerSelected) {
                    orderedEffects.add(0, ae);
                    backgroundDrawerSelected = true;
                }
                if (faceDrawerSelected && backgroundDrawerSelected) {
                    break;
                }

            }

            // chain the picked effects through the pooled framebuffers
            for (int i = 0; i < orderedEffects.size(); i++) {
                // Each picked effect gets the previous target's texture as input and pool entry i+1's
                // framebuffer as output, so no step reads and writes the same entry; clearFramebuffer ends
                // at the last output.
                ActiveEffect effect = orderedEffects.get(i);
                com.fenriro.sdk.core.gl.Framebuffer currentFramebuffer = acquireFramebuffer(i + 1);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFramebuffer.getFramebufferId());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                int offset = computeEffectTime(effect, timeBundle);
                effect.draw(
                        clearFramebuffer.getTextureId(), currentFramebuffer.getFramebufferId(),
                        offset / 1000f, contentLength
                );
                clearFramebuffer = currentFramebuffer;
            }

            // Types 2 and 5 are drawn only when blendEnabled is set, all type 2 before any type 5,
            // in list order. Each is drawn with zero arguments and time 0 into whichever
            // framebuffer is still bound.
            if (blendEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND);
                // first all active effects of type 2
                for (int i = 0; i < activeEffects.size(); i++) {
                    ActiveEffect ae = activeEffects.get(i);
                    if (ae.getDrawType() == 2) {
                        ae.draw(
                                0,
                                0,
                                0f,
                                contentLength
                        );
                    }
                }
                // then all active effects of type 5
                for (int i = 0; i < activeEffects.size(); i++) {
                    ActiveEffect ae = activeEffects.get(i);
                    if (ae.getDrawType() == 5) {
                        ae.draw(
                                0,
                                0,
                                0f,
                                contentLength
                        );
                    }
                }
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
        // The last chain result, or the base target when nothing ran, is drawn into the caller's
        // framebuffer, blended only when blend is true.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        renderTarget.apply();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        com.fenriro.sdk.core.gl.GlLog.checkGlError("DRAW INTERNAL CLEAR");
        normalDrawer.draw(blend, clearFramebuffer.getTextureId());
    }

    private int computeEffectTime(@NonNull TimedEffect effect, TimeBundle timeBundle) {
        // The effect's start and the current time both pass through player.toAbsolutePosition with their windows;
        // the difference is clamped at 0, e.g. start 300 and current 250 give 0.
        int startTime = player.toAbsolutePosition(effect.getStartWindow(), effect.getStartTime());
        int currentTime = player.toAbsolutePosition(timeBundle.getWindow(), timeBundle.getTime());
        return Math.max(currentTime - startTime, 0);
    }

    /** Returns the time unchanged; only window 0 is accepted. */
    static int mapDefaultWindow(int window, int time) {
        if (window != 0) {
            throw new InvalidParameterException("window should be equal 0");
        }
        return time;
    }

    @Override
    public void release() {
        // Renderers are stored once per key, so a renderer shared by several effects is released
        // once.
        for (Map.Entry<String, FrameRenderer> entry : shaderResources.entrySet()) {
            // the mask entry holds null when no mask renderer was given
            if (entry.getValue() != null) {
                entry.getValue().release();
            }
        }
        // Covers every entry acquireFramebuffer added, not only the base target.
        for (com.fenriro.sdk.core.gl.Framebuffer fb : framebufferPool) {
            fb.release();
        }
        maskDrawer.release();
        overlayDrawer.release();
        normalDrawer.release();
        if (maskFramebuffer != null) {
            maskFramebuffer.release();
        }

    }
}
