/*
 * How the renderer keeps frames and effect processing in step: wait for every frame, run
 * asynchronously keeping results consistent with their frames or not, or wait only while a face is
 * tracked.
 */
package com.fenriro.sdk.core.params;

public enum CameraParams {
    SYNCHRONOUS,
    ASYNCHRONOUS_CONSISTENT,
    ASYNCHRONOUS_INCONSISTENT,
    DEFAULT_SYNCHRONOUS_WHEN_TRACKING
}
