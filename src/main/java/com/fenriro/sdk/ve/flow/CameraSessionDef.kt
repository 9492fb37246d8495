/*
 * Builds the camera screen's CameraHelper (CameraRecorderHelper) from the camera recorder and the
 * recordings' MediaStorage resolved in the scope.
 */
package com.fenriro.sdk.ve.flow

import unnamed.CameraRecorderHelper as CameraSession
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraSessionDef : Function2<Scope, ParametersHolder, CameraSession> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraSession {
        return CameraSession(
            recorder = scope.get(),
            mediaStorage = scope.get()
        )
    }
}
