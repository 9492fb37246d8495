/*
 * An instance factory that creates its value once under a lock. After that, every get returns the
 * cached value.
 */
package unnamed

/**
 * Single - Single instance holder
 *
 */
class SingleInstance<T>(
    koin: Koin,
    description: BeanDefinition<T>
) :
    SingleInstanceFactory<T>(koin, description) {
    private var instance: T? = null
    val isCreated: Boolean get() = instance != null

    /**
     * Reuses the cached instance if one exists; otherwise the parent factory builds one.
     */
    override fun create(ctx: ResolutionContext): T = instance ?: super.create(ctx)

    override fun get(ctx: ResolutionContext): T {
        // Locking on this means concurrent first calls create only one instance.
        synchronized(this) {
            if (!isCreated) instance = create(ctx)
        }
        return instance ?: error("Single instance created couldn't return value")
    }
}
