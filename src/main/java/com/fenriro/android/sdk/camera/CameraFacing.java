/*
 * Camera directions with the integer codes -1, 0 and 1.
 */
package com.fenriro.android.sdk.camera;

public enum CameraFacing {
    NONE(-1),
    FRONT(0),
    BACK(1);

    private final int value;

    CameraFacing(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public CameraFacing opposite() {
        // NONE has no opposite of its own and maps to FRONT.
        return this == FRONT ? BACK : FRONT;
    }
}
