/*
 * Supplies a TimelineViewProvider as a new ObjectEditorTimelineViewProvider on every call, reading
 * nothing from the scope; DefaultServiceSingleDefinition returns DefaultTimelineViewProvider for
 * the same type.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.ObjectEditorTimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TimelineViewProvider

internal object ObjectEditorTimelineViewProviderSingleDefinition : Lambda<TimelineViewProvider>(2),
    Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider = ObjectEditorTimelineViewProvider()
}
