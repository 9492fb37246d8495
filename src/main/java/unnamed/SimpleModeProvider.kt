package unnamed

/**
 * Always returns EditorMode.SIMPLE, so the editor mode is fixed here rather than read from input.
 */
internal object SimpleModeProvider :
    Function2<unnamed.Scope, unnamed.ParametersHolder, EditorMode> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): EditorMode {
        return EditorMode.SIMPLE
    }
}
