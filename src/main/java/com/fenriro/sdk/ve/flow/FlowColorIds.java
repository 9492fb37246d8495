/*
 * Holds three dimension resource ids of the flow (the Lottie timer size, the screen-effect radii).
 */
package com.fenriro.sdk.ve.flow;

/**
 * Resource ids used by the flow.
 */
public final class FlowColorIds {

	public static final int flowColorIdA = com.cylelix.shortvideoapp.R.dimen.timer_animation_size;

	public static final int flowColorIdB = com.cylelix.shortvideoapp.R.dimen.screen_effect_offset_radius;

	public static final int flowColorIdC = com.cylelix.shortvideoapp.R.dimen.screen_effect_inset_radius;
}
