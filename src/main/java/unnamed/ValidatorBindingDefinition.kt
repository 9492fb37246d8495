/*
 * Serves ClockSource by resolving the scope's BaseMediaRepository binding rather than building a
 * new object.
 */
package unnamed

internal object ValidatorBindingDefinition : Function2<Scope, ParametersHolder, ClockSource> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ClockSource = scope.get(clazz = BaseMediaRepository::class)
}
