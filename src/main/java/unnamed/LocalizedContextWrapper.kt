/*
 * Wraps a Context so that getResources returns a LocalizedResources over the wrapped context's
 * resources and the given StringRepository, created on first call and then reused.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

class LocalizedContextWrapper private constructor(
    context: Context,
    stringRepository: StringRepository
) : ContextWrapper(context) {

    override fun getResources(): Resources {
        return lazyResources
    }

    companion object Factory {
        fun create(context: Context, stringRepository: StringRepository): LocalizedContextWrapper {
            return LocalizedContextWrapper(context, stringRepository)
        }
    }

    /**
     * Inside the lazy, super.getResources() reaches the wrapped resources, not this override,
     * which avoids endless recursion.
     */
    private val resourcesLazy =
        lazy { LocalizedResources(super.getResources(), stringRepository, this) }

    private val lazyResources: Resources by resourcesLazy
}
