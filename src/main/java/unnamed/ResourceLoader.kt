/*
 * Finds a classpath resource through ResourceLoader's own class loader, then the system loader,
 * returning null if neither finds it.
 */
package unnamed

import java.io.InputStream

class ResourceLoader {
    /**
     * Load InputStream from jar resource
     * @param path path of resource without a leading "/"
     */
    fun getResourceStream(path: String): InputStream? {
        val classLoader = ResourceLoader::class.java.classLoader
        return classLoader?.getResourceAsStream(path) ?: ClassLoader.getSystemResourceAsStream(path)
    }

}
