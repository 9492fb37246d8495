/*
 * A mutable GL viewport, set directly or fitted around content of another size.
 */
package com.fenriro.sdk.core.gl;

import android.util.Size;

import androidx.annotation.NonNull;

public class Viewport extends GlViewport {

    public Viewport(int width, int height) {
        super(0, 0, width, height);
    }

    public Viewport(@NonNull Size size) {
        this(size.getWidth(), size.getHeight());
    }

    public Viewport(int left, int top, int width, int height) {
        super(left, top, width, height);
    }

    public void set(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets viewport to the largest rectangle of the content's aspect that fits in a surface of
     * surfaceWidth x surfaceHeight, centred: content 720x1280 in a 1080x1080 surface gives
     * (236, 0, 607, 1080).
     */
    public static void fit(@NonNull Viewport viewport, int surfaceWidth, int surfaceHeight,
                           int contentWidth, int contentHeight) {
        if (contentWidth <= 0 || contentHeight <= 0) {
            viewport.set(0, 0, surfaceWidth, surfaceHeight);
            return;
        }
        float scale = Math.min((float) surfaceWidth / contentWidth, (float) surfaceHeight / contentHeight);
        int width = Math.round(contentWidth * scale);
        int height = Math.round(contentHeight * scale);
        viewport.set((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
    }
}
