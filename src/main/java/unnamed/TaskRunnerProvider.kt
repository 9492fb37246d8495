/*
 * Creates a SessionCallbackImpl from the scope's ExportStorage and returns it as a
 * SessionCallback, the type TaskFactory resolves to build DefaultSessionTask.
 */
package unnamed

internal object TaskRunnerProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SessionCallback> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): SessionCallback {
        val storage: ExportStorage =
            `$this$single`.get<ExportStorage>(ExportStorage::class,
                null,
                null)
        return SessionCallbackImpl(storage)
    }
}
