/*
 * Supplies a Comparator that orders strings by String.compareTo, which is lexicographic by
 * character code and case-sensitive.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StringComparatorDef : Function2<Scope, ParametersHolder, Comparator<String>> {
    override fun invoke(scope: Scope, params: ParametersHolder): Comparator<String> {
        return Comparator { o1, o2 -> o1.compareTo(o2) }
    }
}
