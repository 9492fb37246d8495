/*
 * Resolves the default HardwareClassProvider from the scope and wraps it in
 * HardwareCapabilityChecker, which is returned as HardwareCapability.
 */
package unnamed

internal object CoreServiceProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.core.HardwareCapability> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.core.HardwareCapability {
        // CoreServiceImplProvider produces this same HardwareClassProvider type, so
        // HardwareCapabilityChecker depends on a HardwareClassProvider definition being registered.
        val hwClassProvider: com.fenriro.sdk.core.HardwareClassProvider = scope.get<com.fenriro.sdk.core.HardwareClassProvider>(
            com.fenriro.sdk.core.HardwareClassProvider::class,
            null,
            null,
        )
        return com.fenriro.sdk.core.HardwareCapabilityChecker(hwClassProvider)
    }
}
