/*
 * Supplies the system Vibrator service from the resolved context; the cast throws if the service
 * lookup returns null.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

import android.content.Context
import android.os.Vibrator

internal object VibratorServiceDefinition : Function2<Scope, ParametersHolder, Vibrator> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): Vibrator = scope.resolveContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
}
