/*
 * Supplies a new RecordingPanel as the RecordingPresenter on each call, without reading anything
 * from the scope or parameters.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import unnamed.RecordingPanel
import unnamed.RecordingPresenter
import org.koin.core.scope.Scope

internal object DefaultPresenterDef : Function2<Scope, ParametersHolder, RecordingPresenter> {
    override fun invoke(scope: Scope, params: ParametersHolder): RecordingPresenter {
        return RecordingPanel()
    }
}
