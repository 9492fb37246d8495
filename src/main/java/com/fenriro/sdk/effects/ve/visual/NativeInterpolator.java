/*
 * Bridges float interpolation to a native library. Each public method takes an AnimatedFloatSource
 * and passes its byte buffer, with the time and the start and end values, to a matching native
 * function, then returns the float it computes. The library is loaded once, when the class is
 * first used, before any native call can run.
 */
package com.fenriro.sdk.effects.ve.visual;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import unnamed.AnimatedFloatSource;

/**
 * This class presents Java wrapper for JNI functionality related to float interpolation.
 */
public class NativeInterpolator {

    static {
        // Runs once per class load; if the library cannot be found, loading throws
        // UnsatisfiedLinkError and the class stays unusable.
        System.loadLibrary("native-ve-effects-sdk");
    }

    /**
     * Interpolate given {@code timeS} value using exponential ease-in
     *
     * @param timeS time to interpolate
     * @return value between {@code startValue} and {@code endValue}
     */
    public static float interpolateExpoEaseIn(@NonNull AnimatedFloatSource source, float timeS, float startValue, float endValue) {
        // Only the source's buffer crosses to native code; the source object itself is never seen
        // there.
        return animatedFloatExpoEaseIn(source.getBuffer(), timeS, startValue, endValue);
    }

    /**
     * Interpolate given {@code timeS} value using exponential ease-in-out
     *
     * @param timeS time to interpolate
     * @return value between {@code startValue} and {@code endValue}
     */
    public static float interpolateExpoEaseInOut(@NonNull AnimatedFloatSource source, float timeS, float startValue, float endValue) {
        // Takes the same path as the ease-in variant, but goes through the ease-in-out native
        // function.
        return animatedFloatExpoEaseInOut(source.getBuffer(), timeS, startValue, endValue);
    }

    /**
     * Interpolate given {@code timeS} value using quadratic ease-in-out
     *
     * @param timeS time to interpolate
     * @return value between {@code startValue} and {@code endValue}
     */
    public static float interpolateQuadEaseInOut(@NonNull AnimatedFloatSource source, float timeS, float startValue, float endValue) {
        // Takes the same path again, through the quadratic native function.
        return animatedFloatQuadEaseInOut(source.getBuffer(), timeS, startValue, endValue);
    }

    /**
     * The natives are private, so callers always go through the wrappers above, which unwrap the
     * source into its buffer.
     */
    private static native float animatedFloatQuadEaseInOut(@NonNull ByteBuffer buffer, float timeS, float startValue, float endValue);

    private static native float animatedFloatExpoEaseInOut(@NonNull ByteBuffer buffer, float timeS, float startValue, float endValue);

    private static native float animatedFloatExpoEaseIn(@NonNull ByteBuffer buffer, float timeS, float startValue, float endValue);

}
