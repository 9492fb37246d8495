/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * one touch point handed to the engine's input manager.
 */
package com.fenriro.sdk.effect_player;

public final class Touch {
    final float x;
    final float y;
    final long id;

    public Touch(float x, float y, long id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getId() {
        return id;
    }
}
