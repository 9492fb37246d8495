/*
 * An area of the image the user marked for acne processing.
 */
package com.fenriro.sdk.core.params;

/**
 * Holds an immutable rectangle given by left, top, width and height, set once by the constructor
 * and read through getters; the values are stored unchecked, so zero or negative sizes pass
 * through as given.
 */
public final class AcneUserArea {
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public AcneUserArea(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
