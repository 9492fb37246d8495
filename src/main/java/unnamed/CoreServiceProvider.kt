/*
 * Resolves the default l from the scope and wraps it in z, which is returned as y.
 */
package unnamed

internal object CoreServiceProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.core.HardwareCapability> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.core.HardwareCapability {
        // CoreServiceImplProvider produces this same l type, so z depends on an l definition being
        // registered.
        val hwClassProvider: com.fenriro.sdk.core.HardwareClassProvider = scope.get<com.fenriro.sdk.core.HardwareClassProvider>(
            com.fenriro.sdk.core.HardwareClassProvider::class,
            null,
            null,
        )
        return com.fenriro.sdk.core.HardwareCapabilityChecker(hwClassProvider)
    }
}
