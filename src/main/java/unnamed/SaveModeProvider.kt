package unnamed

/**
 * Always returns SaveMode.ENABLED_ASK_TO_SAVE and ignores the scope and parameters, so the save
 * behaviour is fixed here.
 */
internal object SaveModeProvider :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, SaveMode> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): SaveMode {
        return SaveMode.ENABLED_ASK_TO_SAVE
    }
}
