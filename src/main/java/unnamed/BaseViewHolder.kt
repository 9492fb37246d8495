/*
 * Base RecyclerView holder that binds one item of type T to itemView.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    open fun getContainerView(): View = itemView

    abstract fun bind(item: T)
}
