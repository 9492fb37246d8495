/*
 * Pages a list of color items through a ViewPager, with countOnPage items per page. Each page is a
 * ConstraintLayout built in code, with its items spread in one horizontal chain. A click stores
 * the item's index as selectedIndex and notifies the adapter. Because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt, and each item's activated state is set by comparing
 * its overall index with selectedIndex. Subclasses only draw an item into its view through
 * bindItem.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import com.fenriro.sdk.veui.ui.widget.GradientColorView
import unnamed.R.dimen as Dimens

abstract class ColorPagerAdapter<T>(private val colors: List<T>, private val countOnPage: Int) : PagerAdapter() {
    /**
     * The default no-op means clicks update the selection but notify no one until setOnItemClick
     * is called.
     */
    private var onItemClick: (item: T) -> Unit = { }
    /**
     * One listener instance is shared by every item view; it finds the clicked item through the
     * view's tag.
     */
    private val clickListener = View.OnClickListener { view -> handleItemClick(view) }
    /**
     * -1 means nothing is selected, so no item is activated.
     */
    private var selectedIndex: Int = -1

    abstract fun bindItem(view: GradientColorView, item: T)

    private fun linkItems(set: ConstraintSet, @IdRes previousId: Int, @IdRes nextId: Int) {
        set.connect(nextId, ConstraintSet.LEFT, previousId, ConstraintSet.RIGHT)
    }

    private fun anchorToStart(set: ConstraintSet, @IdRes viewId: Int) {
        set.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
    }

    private fun anchorToEnd(set: ConstraintSet, @IdRes viewId: Int) {
        set.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
    }

    private fun handleItemClick(view: View) {
        val tag = view.tag as T
        // indexOf returns the first equal element, so with duplicate colors the first copy is the
        // one marked selected.
        setSelectedIndex(colors.indexOf(tag))
        onItemClick.invoke(tag)
    }

    private fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Marks [item] as the selected one
     */
    fun select(item: T) {
        // An item that is not in the list gives -1, which clears the selection.
        setSelectedIndex(colors.indexOf(item))
    }

    override fun getItemPosition(obj: Any): Int {
        // Forces the ViewPager to destroy and rebuild every page on notifyDataSetChanged, which is
        // how a change of selection is redrawn.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page layout itself as the key, so identity comparison is
        // enough.
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
        container.removeView(objView as View)
    }

    /**
     * @see isViewFromObject, @see getCount
     */
    override fun instantiateItem(container: ViewGroup, position: Int): ConstraintLayout {
        val layout = ConstraintLayout(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // With 12 colors and countOnPage 5, page 2 gets firstIndex 10 and lastIndex min(14, 11) =
        // 11, so only two items are shown.
        val firstIndex = (position * countOnPage)
        val lastIndex = Math.min(firstIndex + countOnPage - 1, colors.lastIndex)
        val current = colors.slice(firstIndex..lastIndex)

        val pageItems = current.mapIndexed { index, item ->
            val view = GradientColorView(layout.context).apply {
                val width = resources.getDimensionPixelSize(Dimens.colorItemSize)
                val height = resources.getDimensionPixelSize(Dimens.colorItemSize)
                layoutParams = ConstraintLayout.LayoutParams(width, height)
                id = View.generateViewId()
                tag = item
                bindItem(this, item)
                setOnClickListener(clickListener)
                // index is local to the page, so firstIndex is added to compare it with the
                // list-wide selectedIndex.
                isActivated = (index + firstIndex == selectedIndex)
            }
            return@mapIndexed view
        }
        pageItems.forEach { stub -> layout.addView(stub) }

        val constraints = ConstraintSet()
        // The set is cloned after the views are added, so it knows their ids and layout params
        // before the constraints are changed.
        constraints.clone(layout)
        val ids = pageItems.map { stub -> stub.id }
        anchorToStart(constraints, ids.first())
        anchorToEnd(constraints, ids.last())
        // Pairs each id with the next one and attaches the right item's left side to its left
        // neighbour.
        ids.zip(ids.drop(1)).forEach { pair -> linkItems(constraints, pair.first, pair.second) }
        // Spreads the page's items evenly between the parent's edges.
        constraints.createHorizontalChain(
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            ids.toIntArray(),
            null,
            ConstraintSet.CHAIN_SPREAD
        )
        constraints.applyTo(layout)

        val padding = layout.context.resources.getDimensionPixelSize(Dimens.colorPageHorizontalPadding)
        layout.setPadding(padding, 0, padding, 0)
        container.addView(layout)
        return layout
    }

    override fun getCount(): Int {
        // Rounds up, so a partial last page still counts: 12 colors at 5 per page gives 3 pages.
        return (Math.ceil(colors.size / countOnPage.toDouble()).toInt())
    }

    /**
     * [setOnItemClick] must be called to receive a click event
     */
    fun setOnItemClick(onItemClick: (item: T) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun getOnItemClick(): (item: T) -> Unit {
        return onItemClick
    }
}
