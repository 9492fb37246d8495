/*
 * Forwards a named license event and its token pool to Informer.CppProxy.sendEvent; the license
 * manager may be null and is passed through as it is, while the pool and the name are required.
 */
package com.fenriro.sdk.license_utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Contains helper methods to work with {@link LicenseManager}
 */
public final class LicenseEventSender {
	
	/**
	 * Sends an event through {@link Informer}
	 * @param licenseManager instance
	 * @param tokenPool pool, required
	 * @param eventName custom name of event, required
	 */
	public static void sendLicenseEvent(@Nullable LicenseManager licenseManager, @NonNull String tokenPool, @NonNull String eventName) {
		Informer.CppProxy.sendEvent(licenseManager, tokenPool, eventName);
	}
}
