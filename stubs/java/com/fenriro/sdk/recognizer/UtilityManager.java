/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * there is no face recognizer to initialize.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class UtilityManager {

    public static final class CppProxy {
        private CppProxy() {
        }

        public static void initialize(@NonNull ArrayList<String> recognitionFeatures,
                                      @NonNull String pathToRecognitionData) {
        }
    }
}
