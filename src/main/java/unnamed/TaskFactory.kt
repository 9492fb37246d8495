/*
 * Builds a DefaultSessionTask around the SessionCallback resolved from the scope, which is the
 * type TaskRunnerProvider returns as SessionCallbackImpl.
 */
package unnamed

internal object TaskFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SessionTask> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): SessionTask {
        val callback: SessionCallback =
            scope.get<SessionCallback>(SessionCallback::class,
                null,
                null)
        return DefaultSessionTask(callback)
    }
}
