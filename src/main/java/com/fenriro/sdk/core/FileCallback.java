/*
 * Callback interface that hands a single non-null File to its implementer.
 */
package com.fenriro.sdk.core;

import androidx.annotation.NonNull;

import java.io.File;

public interface FileCallback {
    void onFileReady(@NonNull final File file);
}
