package unnamed

/**
 * Returns a new DefaultEditorComponent as the EditorComponent on every invoke, with no lookups in
 * the scope.
 */
internal object EditorComponentProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, EditorComponent> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): EditorComponent {
        return DefaultEditorComponent()
    }
}
