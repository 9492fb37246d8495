/*
 * Wraps a Context so that layout inflater service requests return a single ContextInflater, built
 * from the base context's inflater with this wrapper as its context; every other service lookup
 * goes to the base.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater

class LayoutInflaterContextWrapper private constructor(context: Context) : ContextWrapper(context) {

    private val inflaterLazy = lazy(LazyThreadSafetyMode.NONE) {
        ContextInflater(
            LayoutInflater.from(baseContext),
            this,
            false
        )
    }
    private val inflater: ContextInflater by inflaterLazy

    // Hands out the wrapping inflater for layout inflater service requests
    override fun getSystemService(name: String): Any? =
        if (LAYOUT_INFLATER_SERVICE == name) {
            inflater
        } else {
            super.getSystemService(name)
        }

    companion object {

        /**
         * The constructor is private, so wrap is the only way to create one, and JvmStatic lets
         * Java call it on the class directly.
         */
        @JvmStatic
        fun wrap(base: Context): ContextWrapper =
            LayoutInflaterContextWrapper(base)
    }
}
