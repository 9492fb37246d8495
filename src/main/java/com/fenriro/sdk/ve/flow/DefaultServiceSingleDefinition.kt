/*
 * Supplies a TimelineViewProvider by building a new DefaultTimelineViewProvider on every call,
 * ignoring both the scope and any parameters passed in.
 */
package com.fenriro.sdk.ve.flow

import kotlin.jvm.internal.Lambda
import unnamed.DefaultTimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.TimelineViewProvider

internal object DefaultServiceSingleDefinition : Lambda<TimelineViewProvider>(2),
    Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TimelineViewProvider = DefaultTimelineViewProvider()
}
