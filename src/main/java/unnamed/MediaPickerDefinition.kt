/*
 * Supplies the Uri-list HostedComponent as an EmptyUriListComponent, built without anything from
 * the scope.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.net.Uri
import androidx.fragment.app.Fragment

internal object MediaPickerDefinition : Function2<Scope, ParametersHolder, HostedComponent<List<Uri>, Fragment>> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = VideoEditorModule.EmptyUriListComponent()
}
