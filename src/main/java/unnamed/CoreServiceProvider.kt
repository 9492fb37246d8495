/*
 * Resolves the default l from the scope and wraps it in z, which is returned as y.
 */
package unnamed

internal object CoreServiceProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.core.HardwareCapability> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.core.HardwareCapability {
        // CoreServiceImplProvider produces this same l type, so z depends on an l definition being
        // registered.
        val hwClassProvider: com.fenriro.sdk.core.HardwareClassProvider = `$this$single`.get<com.fenriro.sdk.core.HardwareClassProvider>(
            com.fenriro.sdk.core.HardwareClassProvider::class,
            null,
            null,
        )
        return com.fenriro.sdk.core.HardwareCapabilityChecker(hwClassProvider)
    }
}
