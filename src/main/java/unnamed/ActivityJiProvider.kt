package unnamed

import androidx.fragment.app.FragmentActivity

/**
 * Returns EditorModule.EmptyActivityComponent as the HostedComponent for Draft and
 * FragmentActivity, needing nothing from the scope or the parameters.
 */
internal object ActivityJiProvider :
    Function2<unnamed.Scope, unnamed.ParametersHolder, HostedComponent<Draft, FragmentActivity>> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): HostedComponent<Draft, FragmentActivity> {
        return EditorModule.EmptyActivityComponent()
    }
}
