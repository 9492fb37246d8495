/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * the engine's licence manager; like the token store it refuses every token, so create gives null.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class LicenseManager {

    public static final class CppProxy {
        private CppProxy() {
        }

        @Nullable
        public static LicenseManager create(@NonNull String accessToken) {
            return null;
        }
    }
}
