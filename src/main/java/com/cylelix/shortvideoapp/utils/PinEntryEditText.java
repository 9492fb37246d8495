/*
 * Draws an EditText as a row of underlined boxes, one per allowed character, for entering a short
 * code. init converts the dp defaults to pixels, takes the line colors from the theme, removes the
 * background, blocks the text-selection menu and installs a click handler. onDraw then sizes the
 * boxes from the current width and draws each typed character above its line. For each box,
 * updatePaint picks the stroke width and color from the focus state and from whether that box is
 * the next one to fill.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.cylelix.shortvideoapp.R;

public class PinEntryEditText extends EditText{

    private OnClickListener onClickListener;

    /**
     * Converted from dp to pixels in init; a negative value makes onDraw use gaps as wide as one
     * box instead.
     */
    private float spacing = 24; // 24 dp by default, space between the lines
    /**
     * Kept as a float so the width divisions in onDraw are not integer divisions; init sets it
     * from maxLength.
     */
    private float boxCount = 4;
    /**
     * Recomputed on every onDraw from the current width, so it follows size changes.
     */
    private float charWidth;
    private float textBottomMargin = 8; //8dp by default, height of the text from our lines
    private int maxLength = 4;
    private float normalStrokeWidth = 1;
    private float focusedStrokeWidth = 2;
    private Paint paint;
    /**
     * Order matters: ColorStateList returns the color of the first entry that matches, so selected
     * is checked before focused.
     */
    int[][] stateSets = {
            {android.R.attr.state_selected}, // selected
            {android.R.attr.state_focused}, // focused
            {-android.R.attr.state_focused}, // unfocused
    };
    /**
     * Same order as stateSets; init replaces all three, the first two with theme colors and the
     * third with the textcolor_gray2 color, except in the layout editor.
     */
    int[] colors = new int[] {
            Color.GREEN,
            Color.BLACK,
            Color.DKGRAY
    };
    ColorStateList colorStateList = new ColorStateList(
            stateSets, colors
    );

    /**
     * Returns Color.GRAY when no state set matches the given states.
     */
    private int getColorForStates(int... states) {
        return colorStateList.getColorForState(states, Color.GRAY);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // At density 2.0 the 1 and 2 dp strokes become 2 and 4 px, and the 24 dp spacing becomes
        // 48 px.
        float multi = context.getResources().getDisplayMetrics().density;
        normalStrokeWidth = multi * normalStrokeWidth;
        focusedStrokeWidth = multi * focusedStrokeWidth;
        // Copies the text paint so stroke and color changes made for the lines leave the text
        // paint untouched.
        paint = new Paint(getPaint());
        paint.setStrokeWidth(normalStrokeWidth);
        // Theme lookups are skipped in the layout editor preview, which keeps the default colors.
        boolean isColorThemeSupported = !isInEditMode();
        if (isColorThemeSupported) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorControlActivated, typedValue, true);
            int accentColor = typedValue.data;
            colors[0] = accentColor;
            theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int primaryDarkColor = typedValue.data;
            colors[1] = primaryDarkColor;
            int primaryColor = context.getResources().getColor(R.color.textcolor_gray2);
            colors[2] = primaryColor;
        }

        // Removes the default background so only the lines drawn in onDraw show.
        setBackgroundResource(0);
        spacing = multi * spacing;
        textBottomMargin = textBottomMargin * multi;
        // Reads android:maxLength from the layout, defaulting to 4, and the box count follows it;
        // attrs must be non-null here.
        maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        boxCount = maxLength;
        // Calls super directly because the override below throws. Returning false from
        // onCreateActionMode keeps the copy/paste menu from opening.
        super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onActionItemClicked(android.view.ActionMode mode,
                    MenuItem item) {
                return false;
            }
        });
        // Registered through super so the public setter can keep the caller's listener separately.
        // Every click first moves the cursor to the end, then forwards to that listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelection(getText().length());
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * paintCurrentBox marks the box where the next character will go; it changes the color only
     * while the view has focus.
     */
    private void updatePaint(boolean paintCurrentBox) {
        if (isFocused()) {
            paint.setStrokeWidth(focusedStrokeWidth);
            paint.setColor(getColorForStates(android.R.attr.state_focused));

            if (paintCurrentBox) {
                paint.setColor(getColorForStates(android.R.attr.state_selected));
            }

        } else {
            paint.setStrokeWidth(normalStrokeWidth);
            paint.setColor(getColorForStates((-android.R.attr.state_focused)));
        }
    }

    /**
     * super.onDraw is never called, so EditText's own text and cursor are not drawn; the lines and
     * characters drawn here are all that shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Example: width 300 px, no padding, 4 boxes and spacing 48 px give (300 - 144) / 4 = 39
        // px per box; with negative spacing it is 300 / 7, about 42.9 px.
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        if (spacing < 0){
            charWidth = (availableWidth / (boxCount * 2 - 1));
        }else{
            charWidth = (availableWidth - (spacing * (boxCount - 1))) / boxCount;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        Editable text = getText();
        int textLength = text.length();
        float[] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);
        for (int i = 0; i < boxCount; i++) {
            // With 2 characters typed, box 2 is highlighted; once every box is filled, none is.
            updatePaint(i == textLength);
            canvas.drawLine(startX, bottom, startX + charWidth, bottom, paint);
            if (getText().length() > i) {
                // The horizontal offset uses half the width of the character drawn in this box.
                float middle = startX + charWidth / 2 - textWidths[i] / 2;
                // The baseline sits textBottomMargin above the line.
                canvas.drawText(text, i, i + 1, middle, bottom - textBottomMargin, getPaint());
            }
            if (spacing < 0) {
                startX += charWidth * 2;
            } else {
                startX += charWidth + spacing;
            }
        }
    }

    /**
     * Throws so callers cannot replace the callback that init installed.
     */
    @Override
    public void setCustomSelectionActionModeCallback(android.view.ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    /**
     * Stores the listener for the internal click handler to call, rather than replacing that
     * handler.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }
}
