/*
 * Holds a single integer resource id as a fixed constant for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowIntegerIds {

	public static final int flowIntegerId = 2131820544;
}
