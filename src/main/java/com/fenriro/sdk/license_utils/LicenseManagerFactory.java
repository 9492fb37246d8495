/*
 * Builds a LicenseManager from an access token through LicenseManager.CppProxy.create and returns
 * the result unchanged, so callers must check for null before using it.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contains helper methods to work with {@link LicenseManager}
 */
public final class LicenseManagerFactory {
	/**
	 * Creates {@link LicenseManager} instance. See {@link LicenseManager} for more information
	 * @param accessToken access token
	 * @return {@link LicenseManager} instance or null
	 */
	@Nullable
	public static LicenseManager create(@NonNull String accessToken) {
		return LicenseManager.CppProxy.create(accessToken);
	}
}
