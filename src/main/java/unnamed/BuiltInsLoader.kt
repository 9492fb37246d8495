/*
 * Declares the contract for creating a package fragment provider of built-in declarations and
 * locates one implementation at runtime through Java's ServiceLoader. Callers read the companion's
 * implementation property, and the first read performs the lookup. If no provider is registered,
 * that read throws IllegalStateException.
 */
package unnamed

import java.util.ServiceLoader

interface BuiltInsLoader {
    fun createBuiltIns(
        storageManager: StorageManager,
        moduleDescriptor: Declaration,
        resourceStores: Iterable<ResourceStore>,
        declarationFilter: DeclarationFilter,
        additionalPartsProvider: AdditionalPartsProvider,
        isFallback: Boolean
    ): PackageFragmentProvider

    companion object {
        /**
         * Each read delegates to the lazy holder, so only the first successful read pays for the
         * lookup.
         */
        val implementation: BuiltInsLoader
            get() = implementationLazy.value

        // Uses the first implementation registered through META-INF/services
        private val implementationLazy: Lazy<BuiltInsLoader> = lazy(LazyThreadSafetyMode.PUBLICATION) {
            // Loads through the interface's own class loader. When nothing is found, error throws,
            // the lazy value stays uninitialized, and the next read retries the lookup.
            ServiceLoader.load(BuiltInsLoader::class.java, BuiltInsLoader::class.java.classLoader).firstOrNull()
                ?: error(
                    "No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is" +
                        " not stripped from your application and that the Java virtual machine is not running under a" +
                        " security manager"
                )
        }
    }
}
