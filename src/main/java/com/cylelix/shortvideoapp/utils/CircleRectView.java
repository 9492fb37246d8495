/*
 * Draws an ImageView's image clipped to a rounded rectangle that fills the view. The constructor
 * reads the corner radius from styled attributes, onSizeChanged records the view size as the clip
 * bounds, and onDraw clips the canvas to that shape before the normal image drawing.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.AppStyleables;

public class CircleRectView extends ImageView {
    private float cornerRadius;
    private RectF bounds;
    private Path clipPath;
    /**
     * Pixel radius read from styled attribute index 0; it stays 0 when the attribute is absent,
     * which gives square corners.
     */
    private int cornerRadiusPx;

    static {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
    }

    public CircleRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppStyleables.circleRectViewAttrs, 0, 0);
        applyAttributes(typedArray);
    }


    private void applyAttributes(TypedArray typedArray) {
        // Below API 18, drawing falls back to a software layer so that clipping to a path is
        // applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (typedArray.hasValue(0)) {
            cornerRadiusPx = typedArray.getDimensionPixelSize(0, 0);
            cornerRadius = cornerRadiusPx;
        }
        // One Path is created here and reset on every draw, so no new object is made per frame.
        clipPath = new Path();
        // The TypedArray is recycled here, so it is read only once, during construction.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // A zero-sized view has nothing to clip or draw, so drawing stops early.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping comes before super.onDraw, so the image is drawn only inside the rounded shape.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip rectangle always matches the current view size, from (0,0) to (w,h).
        bounds = new RectF(0, 0, w, h);
    }
}
