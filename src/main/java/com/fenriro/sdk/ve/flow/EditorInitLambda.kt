/*
 * Starts a license check in the background instead of building a value, so invoke returns at once
 * and the check finishes later.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.CoroutineDispatchers
import com.fenriro.sdk.token.storage.license.EditorLicenseManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EditorInitLambda : (Scope, ParametersHolder) -> Unit {
    override fun invoke(scope: Scope, params: ParametersHolder) {
        launchLicenseCheck(scope, params)
    }

    private fun launchLicenseCheck(scope: Scope, params: ParametersHolder) {
        // The launch is on GlobalScope, so no lifecycle cancels it, and the continuation receives
        // the scope to work with the result.
        GlobalScope.launch(CoroutineDispatchers.ioDispatcher) {
            EditorLicenseManager.doWhenInitialized { checkEditorLicense(it, scope) }
        }
    }
}
