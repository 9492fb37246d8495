/*
 * Supplies a SimpleNameComparator for ordering effect items, ignoring scope and parameters.
 */
package unnamed

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object EffectComparatorDefinition : Function2<Scope, ParametersHolder, Comparator<ItemMetrics<Identifiable>>> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = SimpleNameComparator()
}
