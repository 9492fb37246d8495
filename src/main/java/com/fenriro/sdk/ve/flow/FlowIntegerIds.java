/*
 * Holds the raw resource id of the flow's Lottie animation.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowIntegerIds {

	public static final int flowIntegerId = 2131820544;
}
