/*
 * Detects a touch-down on one compound drawable of a TextView and reports it to a subclass. The
 * constructor captures the drawable once. onTouch asks isTouchOnDrawable for the hit test and, on
 * a hit, returns onDrawableTouched's result as whether the event is consumed.
 */
package com.cylelix.shortvideoapp.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableTouchListener implements View.OnTouchListener {

    /**
     * Extra pixels around the drawable that still count as a hit; 10 by default.
     */
    private final int tolerance;
    private Drawable drawable = null;

    public DrawableTouchListener(TextView view, int drawableIndex) {
        this(view, drawableIndex, 10);
    }

    /**
     * drawableIndex follows getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. The
     * drawable is read only here, so one set on the view later is not seen.
     */
    public DrawableTouchListener(TextView view, int drawableIndex,int tolerance) {
        this.tolerance = tolerance;
        Drawable[] drawables = view.getCompoundDrawables();

        if (drawables != null && drawables.length == 4) {
            drawable = drawables[drawableIndex];
        }
    }

    public abstract boolean isTouchOnDrawable(int touchX, int touchY, View v, Rect drawableBounds,int tolerance);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is tested; other actions, and views without that drawable, return
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
            return  (isTouchOnDrawable((int) event.getX(), (int) event.getY(), v, drawable.getBounds(),tolerance)) ? onDrawableTouched() : false;
        }

        return false;
    }

    public abstract boolean onDrawableTouched();

    public static abstract class RightDrawableTouchListener extends DrawableTouchListener {
        public RightDrawableTouchListener(TextView view) {
            super(view, 2);
        }

        @Override
        public boolean isTouchOnDrawable(int touchX, int touchY, View v, Rect drawableBounds, int tolerance) {
            // Example: width 300, right padding 16, drawable width 48 and tolerance 10 give x from
            // 226 to 294. Vertically, the hit area is the padded content height widened by the
            // tolerance.
            return (touchX >= (v.getWidth() - v.getPaddingRight() - drawableBounds.width() - tolerance) && touchX <= v.getWidth() - v.getPaddingRight() + tolerance) && (touchY >= v.getPaddingTop() - tolerance && touchY <= (v.getHeight() - v.getPaddingBottom()) + tolerance);
        }
    }

}
