/*
 * Holds a single menu resource id as a fixed constant for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowMenuIds {

	public static final int flowMenuId = 2130969872;
}
