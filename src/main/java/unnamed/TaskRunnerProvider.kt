/*
 * Creates a SessionCallbackImpl from the scope's ExportStorage and returns it as a
 * SessionCallback, the type TaskFactory resolves to build DefaultSessionTask.
 */
package unnamed

internal object TaskRunnerProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SessionCallback> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): SessionCallback {
        val storage: ExportStorage =
            scope.get<ExportStorage>(ExportStorage::class,
                null,
                null)
        return SessionCallbackImpl(storage)
    }
}
