package unnamed

/**
 * Always returns EditorMode.SIMPLE, so the editor mode is fixed here rather than read from input.
 */
internal object SimpleModeProvider :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorMode> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): EditorMode {
        return EditorMode.SIMPLE
    }
}
