/*
 * Horizontal row of child views where touching or dragging across a child selects it. Selection is
 * matched by tag: every child whose tag equals the touched child's tag is selected, and all others
 * are cleared. The callback fires on each down and move event that lands on a child, so a drag
 * over one child reports it again and again.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class ItemPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ChangeCallback {
        fun onItemSelected(view: View)
    }

    init {
        setupTouchListener()
    }

    var changeCallback: ChangeCallback? = null

    private fun findChildAt(event: MotionEvent): View? {
        // getHitRect gives the child's bounds in this layout's coordinates, the same space as
        // event.x and event.y, so no conversion is needed.
        return children.find { child ->
            val hitRect = Rect()
            child.getHitRect(hitRect)
            hitRect.contains(event.x.toInt(), event.y.toInt())
        }
    }

    private fun setupTouchListener() {
        orientation = HORIZONTAL

        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> findChildAt(event)?.let {
                    it.tag?.let { tag -> setSelectedByTag(tag) }
                    changeCallback?.onItemSelected(it)
                }
            }

            // return true to gain touch events for MotionEvent.ACTION_MOVE
            true
        }
    }

    /**
     * Adds to any existing children and never removes them, so calling it twice keeps both sets.
     */
    fun setItems(items: List<View>) {
        items.forEach {
            addView(it)
        }
    }

    fun setSelectedByTag(value: Any) {
        children.forEach {
            // Children with duplicate tags become selected together; a child with a null tag is
            // never selected, since value cannot be null.
            it.isSelected = it.tag == value
        }
    }
}
