/*
 * Returns a new DetectingHardwareClassProvider as the HardwareClassProvider that
 * CoreServiceProvider resolves and wraps in HardwareCapabilityChecker; it needs nothing from the
 * scope.
 */
package unnamed

internal object CoreServiceImplProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.core.HardwareClassProvider> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.core.HardwareClassProvider {
        return com.fenriro.sdk.core.DetectingHardwareClassProvider()
    }
}
