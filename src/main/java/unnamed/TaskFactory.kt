/*
 * Builds a DefaultSessionTask around the SessionCallback resolved from the scope, which is the
 * type TaskRunnerProvider returns as SessionCallbackImpl.
 */
package unnamed

internal object TaskFactory : Function2<unnamed.Scope, unnamed.ParametersHolder, SessionTask> {
    override operator fun invoke(
        `$this$factory`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): SessionTask {
        val callback: SessionCallback =
            `$this$factory`.get<SessionCallback>(SessionCallback::class,
                null,
                null)
        return DefaultSessionTask(callback)
    }
}
