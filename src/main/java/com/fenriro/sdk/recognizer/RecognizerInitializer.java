/*
 * Starts recognition by handing the list of feature names and the data path to
 * UtilityManager.CppProxy.initialize; nothing is returned, so any failure surfaces only from that
 * call.
 */
package com.fenriro.sdk.recognizer;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Recognizer Initializer
 */
public final class RecognizerInitializer {

    /**
     * Initialize Recognizer
     *
     * @param recognitionFeatures features to initialize
     * @param pathToRecognitionData path to recognition data
     */
    public static void initialize(
        @NonNull ArrayList<String> recognitionFeatures,
        @NonNull String pathToRecognitionData
    ) {
        UtilityManager.CppProxy.initialize(recognitionFeatures, pathToRecognitionData);
    }
}
