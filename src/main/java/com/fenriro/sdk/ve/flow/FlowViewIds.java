/*
 * Holds three view ids copied from R.id fields, so their values follow the generated R class.
 */
package com.fenriro.sdk.ve.flow;

import com.fenriro.sdk.veui.R;

/**
 * View ids used by the flow.
 */
public final class FlowViewIds {

	public static final int flowViewIdA = R.id.recordView;

	public static final int flowViewIdB = R.id.accept_button;

	public static final int flowViewIdC = R.id.navigation;
}
