/*
 * One visual effect as EffectRenderer draws it: the effect's place on the timeline, its source and
 * draw type, and the renderer it shares with the effects of the same source key.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class ActiveEffect implements TimedEffect {
    @NonNull
    private final DrawableSource source;
    @NonNull
    private final FrameRenderer renderer;
    @NonNull
    private final VisualEffect effect;
    private final int drawType;

    public ActiveEffect(@NonNull DrawableSource source, @NonNull FrameRenderer renderer,
                        @NonNull VisualEffect effect, int drawType) {
        this.source = source;
        this.renderer = renderer;
        this.effect = effect;
        this.drawType = drawType;
    }

    public boolean isActiveAt(@NonNull TimeBundle time) {
        return effect.isActiveAt(time);
    }

    public int getDrawType() {
        return drawType;
    }

    @NonNull
    public DrawableSource getSource() {
        return source;
    }

    /**
     * Draws the input texture into the output framebuffer at the effect's time (seconds since it
     * started) within a video of contentLength.
     */
    public void draw(int inputTexture, int outputFramebuffer, float time, float contentLength) {
        renderer.draw(inputTexture, outputFramebuffer, null, time, contentLength);
    }

    @Override
    public int getStartWindow() {
        return effect.getStartWindow();
    }

    @Override
    public int getStartTime() {
        return effect.getStartTime();
    }
}
