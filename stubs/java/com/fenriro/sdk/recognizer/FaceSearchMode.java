/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * how thoroughly the recognizer searches for faces.
 */
package com.fenriro.sdk.recognizer;

public enum FaceSearchMode {
    GOOD
}
