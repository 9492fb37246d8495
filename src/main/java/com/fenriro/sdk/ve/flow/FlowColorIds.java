/*
 * Holds three dimension resource ids of the flow (the Lottie timer size, the screen-effect radii).
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource ids used by the flow.
 */
public final class FlowColorIds {

	public static final int flowColorIdA = 2131166077;

	public static final int flowColorIdB = 2131166597;

	public static final int flowColorIdC = 2131166599;
}
