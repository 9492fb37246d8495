package unnamed

import androidx.fragment.app.FragmentActivity

/**
 * Returns EditorModule.EmptyActivityComponent as the HostedComponent for Draft and
 * FragmentActivity, needing nothing from the scope or the parameters.
 */
internal object EmptyActivityComponentProvider :
    Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, HostedComponent<Draft?, FragmentActivity>> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): HostedComponent<Draft?, FragmentActivity> {
        return VideoEditorModule.EmptyActivityComponent()
    }
}
