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

object FlowEditorViewModelDef : Function2<Scope, ParametersHolder, VideoCreationViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder) = VideoCreationViewModel(
        context = scope.get(),
        cameraRecorder = scope.get(),
        playerComponent = scope.get(),
        editorConfig = scope.get(),
        cameraConfig = scope.get(),
        toolsProvider = scope.get(),
        timelineEditor = scope.get(),
        timelineStore = scope.get(),
        cacheStore = scope.get(),
        exportStorage = scope.get(),
        hardwareCapability = scope.get(),
        editorStepHandler = scope.get(),
        dependency = scope.get(),
        playerController = scope.get(),
        frameSizeProvider = scope.get(),
        audioTrack = scope.get(),
        videoValidator = scope.get(named("videoDataValidator")),
        imageValidator = scope.get(named("imageDataValidator")),
        alertDialogHost = scope.get(),
        appNavigator = scope.get(),
        itemRepository = scope.get(),
        appProvider = scope.get(named("draftsContentProvider"))
    )
}
