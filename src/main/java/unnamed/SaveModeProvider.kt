package unnamed

/**
 * Always returns SaveMode.ENABLED_ASK_TO_SAVE and ignores the scope and parameters, so the save
 * behaviour is fixed here.
 */
internal object SaveModeProvider :
    Function2<unnamed.Scope, unnamed.ParametersHolder, SaveMode> {
    override operator fun invoke(
        `$this$factory`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): SaveMode {
        return SaveMode.ENABLED_ASK_TO_SAVE
    }
}
