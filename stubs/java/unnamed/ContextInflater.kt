/*
 * Stand-in for the layout inflater of the restring ViewPump library (not served). Every view it
 * inflates goes through the shared InterceptorClient: a factory set on it (AppCompat sets one) is
 * wrapped so that the factory, and when the factory gives nothing the inflater itself, become the
 * request's fallback creator; views that reach onCreateView go through the chain the same way.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import io.github.inflationx.viewpump.FallbackViewCreator

class ContextInflater(
    original: LayoutInflater,
    newContext: Context,
    cloned: Boolean
) : LayoutInflater(original, newContext) {

    override fun cloneInContext(newContext: Context): LayoutInflater =
        ContextInflater(this, newContext, true)

    override fun setFactory(factory: Factory) {
        super.setFactory(if (factory is WrapperFactory2) factory else WrapperFactory2(factory.asFactory2(), this))
    }

    override fun setFactory2(factory: Factory2) {
        super.setFactory2(if (factory is WrapperFactory2) factory else WrapperFactory2(factory, this))
    }

    override fun onCreateView(parent: View?, name: String, attrs: AttributeSet?): View? =
        inflateThroughChain(name, context, attrs, parent, creator { _, n, _, a -> superOnCreateView(n, a) })

    override fun onCreateView(name: String, attrs: AttributeSet?): View? =
        inflateThroughChain(name, context, attrs, null, creator { _, n, _, a -> superOnCreateView(n, a) })

    private fun superOnCreateView(name: String, attrs: AttributeSet?): View? {
        // The framework looks up the classes of tags without a package in these packages.
        for (prefix in CLASS_PREFIXES) {
            try {
                return createView(name, prefix, attrs)
            } catch (ignored: ClassNotFoundException) {
            }
        }
        return super.onCreateView(name, attrs)
    }

    /** Creates the view of a tag by its class name, for when no factory made it. */
    internal fun createViewByName(context: Context, name: String, attrs: AttributeSet?): View? {
        if (name.indexOf('.') >= 0) return createView(context, name, null, attrs)
        for (prefix in CLASS_PREFIXES) {
            try {
                return createView(context, name, prefix, attrs)
            } catch (ignored: ClassNotFoundException) {
            }
        }
        return null
    }

    private class WrapperFactory2(
        private val factory: Factory2?,
        private val inflater: ContextInflater
    ) : Factory2 {
        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
            onCreateView(null, name, context, attrs)

        override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
            inflateThroughChain(name, context, attrs, parent, creator { p, n, c, a ->
                factory?.onCreateView(p, n, c, a!!) ?: inflater.createViewByName(c, n, a)
            })
    }

    private companion object {
        val CLASS_PREFIXES = listOf("android.widget.", "android.webkit.", "android.app.", "android.view.")

        fun Factory.asFactory2(): Factory2 = this as? Factory2 ?: object : Factory2 {
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                this@asFactory2.onCreateView(name, context, attrs)

            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                this@asFactory2.onCreateView(name, context, attrs)
        }

        fun inflateThroughChain(
            name: String,
            context: Context,
            attrs: AttributeSet?,
            parent: View?,
            fallback: FallbackViewCreator
        ): View? = InterceptorClient.getOrCreate()
            .execute(InflateRequest(name, context, attrs, parent, fallback))
            .view

        inline fun creator(crossinline create: (View?, String, Context, AttributeSet?) -> View?) =
            object : FallbackViewCreator {
                override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View? =
                    create(parent, name, context, attrs)
            }
    }
}
