/*
 * Builds a DefaultSessionTask around the SessionCallback resolved from the scope, which is the
 * type TaskRunnerProvider returns as SessionCallbackImpl.
 */
package unnamed

internal object TaskFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SessionTask> {
    override operator fun invoke(
        `$this$factory`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): SessionTask {
        val callback: SessionCallback =
            `$this$factory`.get<SessionCallback>(SessionCallback::class,
                null,
                null)
        return DefaultSessionTask(callback)
    }
}
