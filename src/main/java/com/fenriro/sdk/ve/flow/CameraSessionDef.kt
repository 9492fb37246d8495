/*
 * Builds a CameraSession from the camera recorder and camera config resolved in the scope, so it
 * gets whatever CameraConfig binding is registered.
 */
package com.fenriro.sdk.ve.flow

import unnamed.CameraSession
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CameraSessionDef : Function2<Scope, ParametersHolder, CameraSession> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraSession {
        return CameraSession(
            cameraRecorder = scope.get(),
            cameraConfig = scope.get()
        )
    }
}
