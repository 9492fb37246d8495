/*
 * Holds two animation resource ids as fixed integer constants for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Animation resource ids used by the flow.
 */
public final class FlowAnimIds {

	public static final int flowAnimIdA = 2130772013;

	public static final int flowAnimIdB = 2130772014;
}
