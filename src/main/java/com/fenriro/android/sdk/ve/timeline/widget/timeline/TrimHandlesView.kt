/*
 * Places a content view between two handle images in a horizontal row and tags each child with a
 * pointer type. The handles show only while the container is selected. A touch on any child copies
 * that child's type onto the container, and pressing a handle also fires the container's long
 * click. setX and getX are shifted by the left handle's width, so callers work in content
 * coordinates. setPointerActivated highlights the handle matching the last touched type.
 */
package com.fenriro.android.sdk.ve.timeline.widget.timeline

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.children

import unnamed.R

/**
 * Container for views of the effect including pointers to the beginning and ending
 * of the resulting length of the effect.
 */
class TrimHandlesView(
    private val contentView: View,
    context: Context
) : LinearLayout(context, null, 0) {

    /**
     * contentView must have layout params before construction, because their height sizes both
     * handles.
     */
    val leftPointer: View = ImageView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, contentView.layoutParams.height)
        scaleType = ImageView.ScaleType.FIT_END
        setImageResource(R.drawable.timeline_item_handles_left)
        setPointerType(TimelineTrackContainerView.PointerType.LEFT_POINTER)
    }
    private val rightPointer = ImageView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, contentView.layoutParams.height)
        scaleType = ImageView.ScaleType.FIT_START
        setImageResource(R.drawable.timeline_item_handles_right)
        setPointerType(TimelineTrackContainerView.PointerType.RIGHT_POINTER)
    }

    /**
     * Returns false, so the touch keeps going to the child's other handlers.
     */
    private val touchListener = OnTouchListener { view, event ->
        onPointerTouch(view, event)
    }

    fun getContentView(): View {
        return contentView
    }

    /**
     * Child 0 is leftPointer because of the add order in init; its width is 0 before layout.
     */
    private val pointerWidth: Int
        get() = getChildAt(0).width

    init {
        orientation = HORIZONTAL

        contentView.setPointerType(TimelineTrackContainerView.PointerType.EFFECT)
        addView(leftPointer)
        addView(contentView, contentView.layoutParams)
        addView(rightPointer)

        // INVISIBLE keeps the handles' space, so the container's width does not change with
        // selection.
        setPointersVisibility(false)

        children.forEach { child ->
            child.setOnTouchListener(touchListener)
        }
    }

    /**
     * Remembers the pointer type of the touched child and translates presses on
     * [TrimHandlesView.leftPointer] and [TrimHandlesView.rightPointer] into long clicks of this view.
     */
    private fun onPointerTouch(view: View, event: MotionEvent): Boolean {
        // The container's tag becomes the touched child's type: EFFECT for the content, LEFT or
        // RIGHT for a handle.
        setPointerType(view.pointerType)
        if (event.actionMasked == MotionEvent.ACTION_DOWN
            && (view === leftPointer || view === rightPointer)
        ) {
            performLongClick()
        }
        return false
    }

    private fun setPointersVisibility(visible: Boolean) {
        leftPointer.visibility = if (visible) VISIBLE else INVISIBLE
        rightPointer.visibility = if (visible) VISIBLE else INVISIBLE
    }

    fun setPointerActivated(z: Boolean) {
        // Only LEFT_POINTER and RIGHT_POINTER change a handle; EFFECT or null does nothing.
        when (pointerType) {
            TimelineTrackContainerView.PointerType.LEFT_POINTER -> leftPointer.isActivated = z
            TimelineTrackContainerView.PointerType.RIGHT_POINTER -> rightPointer.isActivated = z
            else -> return
        }
    }

    override fun setX(x: Float) {
        // Example: handle width 24 and setX(100) put the container at 76, and getX returns 100.
        // Before layout the width may be 0, so the position is applied again after layout.
        super.setX(x - pointerWidth)
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            super.setX(x - pointerWidth)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    super@TrimHandlesView.setX(x - pointerWidth)
                }
            })
        }
    }

    override fun getX(): Float {
        return super.getX() + pointerWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with unspecified width so each takes its natural width; the row's
        // width is the sum of all three, and its height is the content's.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        setMeasuredDimension(leftPointer.measuredWidth + rightPointer.measuredWidth + contentView.measuredWidth, contentView.measuredHeight)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setPointersVisibility(selected)
    }
}
