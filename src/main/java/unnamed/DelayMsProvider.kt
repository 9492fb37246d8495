/*
 * Supplies a constant 500 as a Long; invoke forwards to provideDelay, which ignores both the scope
 * and the parameters.
 */
package unnamed

internal object DelayMsProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, Long> {
    fun provideDelay(`$this$single`: unnamed.Scope, it: unnamed.ParametersHolder): Long = 500

    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): Long = provideDelay(`$this$single`, it)
}
