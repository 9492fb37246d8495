/*
 * Supplies a new FileUriConverter, created without any scope dependencies.
 */
package unnamed

internal object ItemFactoryDefinition : Function2<Scope, ParametersHolder, FileUriConverter> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = FileUriConverter()
}
