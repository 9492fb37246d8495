/*
 * Holds a single drawable resource id as a fixed constant for the flow.
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource id used by the flow.
 */
public final class FlowDrawableIds {

	public static final int flowDrawableId = 2131100225;
}
