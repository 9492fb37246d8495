package unnamed

/**
 * Returns a new DefaultEditorComponent as the EditorComponent on every invoke, with no lookups in
 * the scope.
 */
internal object MzProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, EditorComponent> {
    override operator fun invoke(
        `$this$factory`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): EditorComponent {
        return DefaultEditorComponent()
    }
}
