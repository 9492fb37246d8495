/*
 * Holds a single layout resource id as a fixed constant for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowLayoutIds {

	public static final int flowLayoutId = 2130903057;
}
