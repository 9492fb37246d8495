/*
 * Holds two string resource ids as fixed integer constants for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource ids used by the flow.
 */
public final class FlowStringIds {

	public static final int flowStringIdA = 2131230871;

	public static final int flowStringIdB = 2131230874;
}
