/*
 * Creates a new CheckableThumbsHolder on each call from the Context, the SimpleMediaDataProvider,
 * the shared FlowDefaults placeholder and the CoroutineDispatcher bound as ioDispatcher.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import unnamed.CheckableThumbsHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.SimpleMediaDataProvider
import unnamed.nameFromStringAlt

internal object MediaDataLoaderFactoryDefinition : Lambda<CheckableThumbsHolder>(2),
    Function2<Scope, ParametersHolder, CheckableThumbsHolder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CheckableThumbsHolder {
        val context = scope.get<Context>()
        val mediaDataProvider = scope.get<SimpleMediaDataProvider>()
        val placeholder = FlowDefaults.PLACEHOLDER
        // The qualifier selects the CoroutineDispatcher registered under ioDispatcher rather than
        // an unqualified dispatcher binding.
        val dispatcher = scope.get<CoroutineDispatcher>(nameFromStringAlt("ioDispatcher"))

        return CheckableThumbsHolder(context, mediaDataProvider, placeholder, dispatcher)
    }
}
