/*
 * Plain stand-in for the SDK's native effect engine ("fenriro" library), which can't be had here:
 * usage events go nowhere.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Informer {

    public static final class CppProxy {
        private CppProxy() {
        }

        public static void sendEvent(@Nullable LicenseManager licenseManager, @NonNull String tokenPool,
                                     @NonNull String eventName) {
        }
    }
}
