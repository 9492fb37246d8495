/*
 * Loads a class through this loader without initializing it, returning null when the class isn't
 * found.
 */
package unnamed

internal fun ClassLoader.loadClassOrNull(fqName: String): Class<*>? = try {
    Class.forName(fqName, false, this)
} catch (e: ClassNotFoundException) {
    null
}
