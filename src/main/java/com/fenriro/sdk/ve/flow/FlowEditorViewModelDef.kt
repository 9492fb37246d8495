/*
 * Builds the VideoCreationViewModel by resolving every constructor argument from the given scope
 * and ignoring the ParametersHolder. Most arguments are looked up by their declared type. Three
 * are looked up by named qualifier, so bindings must exist under exactly those names or resolution
 * fails when the view model is created.
 */
package com.fenriro.sdk.ve.flow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object FlowEditorViewModelDef : Function2<Scope, ParametersHolder, VideoCreationViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = VideoCreationViewModel(
        context = scope.get(),
        sdkManager = scope.get(),
        mediaContentObserver = scope.get(),
        editorConfig = scope.get(),
        cameraConfig = scope.get(),
        coverProvider = scope.get(),
        effectsRepository = scope.get(),
        musicEditorLauncher = scope.get(),
        exportParamsHolder = scope.get(),
        sessionHelper = scope.get(),
        sdkCompatibilityDetector = scope.get(),
        publishManager = scope.get(),
        codecConfiguration = scope.get(),
        playerManager = scope.get(),
        mediaSizeResolver = scope.get(),
        cameraAudioTrackHolder = scope.get(),
        videoValidator = scope.get(named("videoDataValidator")),
        imageValidator = scope.get(named("imageDataValidator")),
        confirmationDialogProvider = scope.get(),
        exportFlowManager = scope.get(),
        draftManager = scope.get(),
        draftsContentProvider = scope.get(named("draftsContentProvider")),
        coverMode = scope.get()
    )
}
