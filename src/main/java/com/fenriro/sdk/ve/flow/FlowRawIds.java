/*
 * Holds a single raw resource id as a fixed constant for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowRawIds {

	public static final int flowRawId = 2131558517;
}
