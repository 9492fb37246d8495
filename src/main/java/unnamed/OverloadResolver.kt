/*
 * Asks getResolvers, in list order, for the first resolver whose matches accepts the descriptor
 * and returns that resolver's result. It returns UNRESOLVED when none matches, and getResolvers is
 * called again on every resolve.
 */
package unnamed

internal abstract class OverloadResolver {
    abstract fun getResolvers(): List<FunctionResolverItem>

    fun resolve(functionDescriptor: FunctionDescriptor): ResolvedFunction {
        val resolvers: Iterator<FunctionResolverItem> = getResolvers().iterator()
        while (resolvers.hasNext()) {
            val resolver: FunctionResolverItem = resolvers.next()

            if (!resolver.matches(functionDescriptor)) {
                continue
            }

            return resolver.resolve(functionDescriptor)
        }

        return ResolvedFunction.UNRESOLVED
    }
}
