/*
 * Carries the options for one image-processing call: whether acne processing is on, and an
 * optional list of user-marked areas. Both values are set once in the constructor and only read
 * afterwards.
 */
package com.fenriro.sdk.core.params;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class ProcessImageParams2 {
	/**
	 * True to enable acne processing, false - otherwise
	 */
	final boolean acneProcessing;
	/**
	 * List of user areas
	 */
	final ArrayList<AcneUserArea> acneUserAreas;

	public ProcessImageParams2(boolean acneProcessing, @Nullable ArrayList<AcneUserArea> acneUserAreas) {
		this.acneProcessing = acneProcessing;
		// The list is stored by reference, so later changes by the caller show through
		// getAcneUserAreas; null means no areas were given.
		this.acneUserAreas = acneUserAreas;
	}

	/**
	 * @return true to enable acne processing, false - otherwise
	 */
	public boolean getAcneProcessing() {
		return acneProcessing;
	}

	/**
	 * @return List of user areas or null if not set. See {@link AcneUserArea} for more info
	 */
	@Nullable
	public ArrayList<AcneUserArea> getAcneUserAreas() {
		return acneUserAreas;
	}

	@Override
	public String toString() {
		// Relies on ArrayList's own toString for the areas, and prints "null" when none were set.
		return "ProcessImageParams{" +
				"acneProcessing=" + acneProcessing +
				",acneUserAreas=" + acneUserAreas +
				"}";
	}
}
