/*
 * Draws one dot per ViewPager page in a centred horizontal row and animates the selection from the
 * old dot to the new one. setViewPager builds the dots from the adapter count, snaps them to the
 * current item with zero-duration animators, and then listens for page selections, which run the
 * timed animators. All four animators are loaded from the same theme animator resource. The "out"
 * ones go to the selected dot and the "in" ones to the dot being left.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.ViewPager
import unnamed.R.attr as AttrIds
import unnamed.R.dimen as DimenRes2
import unnamed.ReverseInterpolator
import unnamed.IntDefaultRes
import unnamed.cancelAnimator
import unnamed.getThemeResourceId

class ViewPagerCircleIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * This is -1 until resetDots runs; after that it holds the index of the dot shown as selected.
     */
    private var currentPosition: Int = -1

    private val animatorOut: Animator = AnimatorInflater.loadAnimator(context, getAnimatorResId())
    private val animatorIn: Animator =
        AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
            interpolator = ReverseInterpolator
        }
    /**
     * Zero-duration copies let resetDots move each dot straight to its end state with no visible
     * motion.
     */
    private val instantAnimatorOut = AnimatorInflater.loadAnimator(context, getAnimatorResId())
        .apply { duration = 0 }
    private val instantAnimatorIn =
        AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
            interpolator = ReverseInterpolator
            duration = 0
        }

    private val itemSize = context.resources.getDimensionPixelSize(DimenRes2.indicatorDotSize)
    /**
     * Half the margin goes on each side, so neighbouring dots sit one dot width apart: an 8 px dot
     * gets 4 px left and right, which makes an 8 px gap.
     */
    private val itemMargin = itemSize
    @DrawableRes
    private val dotBackgroundRes = IntDefaultRes.indicatorDot

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int, positionOffset: Float, positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            selectPage(position)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    private fun addDot() {
        generateDefaultLayoutParams().also {
            it.height = itemSize
            it.width = itemSize
            it.leftMargin = itemMargin / 2
            it.rightMargin = itemMargin / 2
            addView(View(context), it)
        }
    }

    private fun selectPage(index: Int) {
        if (currentPosition == index) return
        if (index < 0 || index >= childCount) {
            return
        }
        // Both animators are cancelled before being retargeted to a new pair of dots.
        animatorIn.cancelAnimator()
        animatorOut.cancelAnimator()
        getChildAt(currentPosition).also {
            animatorIn.setTarget(it)
            animatorIn.start()
        }
        getChildAt(index).also {
            animatorOut.setTarget(it)
            animatorOut.start()
        }
        currentPosition = index
    }

    private fun resetDots(items: Int, position: Int) {
        instantAnimatorOut.cancelAnimator()
        instantAnimatorIn.cancelAnimator()

        // Existing dot views are reused and only the difference is trimmed or added; for example,
        // 5 dots for 3 pages removes children 3 and 4.
        if (items < childCount) {
            removeViews(items, childCount - items)
        } else if (items > childCount) {
            repeat(items - childCount) {
                addDot()
            }
        }

        // The do-while would touch child 0 even with no pages, which is why this guard is needed.
        if (items > 0) {
            var index = 0
            do {
                val view = getChildAt(index)
                view.setBackgroundResource(dotBackgroundRes)
                val animator = if (position == index) {
                    instantAnimatorOut
                } else {
                    instantAnimatorIn
                }
                animator.setTarget(view)
                animator.start()
            } while (++index < items)
        }
        currentPosition = position
    }

    private fun getAnimatorResId(): Int {
        return context.getThemeResourceId(AttrIds.pagerIndicatorAnimator)
    }

    fun setViewPager(viewPager: ViewPager) {
        val adapter = viewPager.adapter ?: return
        resetDots(adapter.count, viewPager.currentItem)
        viewPager.addOnPageChangeListener(pageChangeListener)
        // resetDots has already set currentPosition to this item, so selectPage returns at once
        // here.
        pageChangeListener.onPageSelected(viewPager.currentItem)
    }
}
