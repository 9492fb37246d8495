/*
 * Returns a new h as the l that CoreServiceProvider resolves and wraps in z; it needs nothing from
 * the scope.
 */
package unnamed

internal object CoreServiceImplProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, com.fenriro.sdk.core.l> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): com.fenriro.sdk.core.l {
        return com.fenriro.sdk.core.h()
    }
}
