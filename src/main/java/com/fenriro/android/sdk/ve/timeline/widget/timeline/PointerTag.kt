/*
 * Stores and reads a view's PointerType in its tag under R.id.pointerType; any other tag value
 * reads as null.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.view.View

import unnamed.R

val View.pointerType: TimelineTrackContainerView.PointerType?
    get() = getTag(R.id.pointerType) as? TimelineTrackContainerView.PointerType

fun View.setPointerType(type: TimelineTrackContainerView.PointerType?) {
    setTag(R.id.pointerType, type)
}
