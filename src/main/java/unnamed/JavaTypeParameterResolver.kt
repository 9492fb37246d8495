/*
 * Resolver interface with a single lookup, plus a stand-alone implementation that resolves
 * nothing.
 */
package unnamed

/**
 * Resolves a Java type parameter to its descriptor, or null when it cannot be resolved.
 */
interface JavaTypeParameterResolver {

    fun resolveTypeParameter(javaTypeParameter: JavaTypeParameter): TypeParameterDescriptor?

    object NullJavaTypeParameterResolver : JavaTypeParameterResolver {

        // Always returns null, for contexts in which no Java type parameter can be resolved.
        override fun resolveTypeParameter(javaTypeParameter: JavaTypeParameter): TypeParameterDescriptor? {
            return null
        }
    }
}
