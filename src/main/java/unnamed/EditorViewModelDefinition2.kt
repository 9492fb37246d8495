/*
 * Builds the VideoTrimmerViewModel by resolving every constructor dependency from the scope, some
 * by class alone and some by a named qualifier.
 */
package unnamed

import android.content.Context

internal object EditorViewModelDefinition2 : Function2<Scope, ParametersHolder, VideoTrimmerViewModel> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        VideoTrimmerViewModel(
            appContext = scope.get(Context::class),
            videoExportDir = scope.get(ExportStorage::class),
            itemRepository = scope.get(ItemRepository::class),
            editorConfig = scope.get(EditorConfig::class),
            frameSizeProvider = scope.get(com.fenriro.sdk.core.u::class),
            im = scope.get(com.fenriro.sdk.core.t::class),
            audioPlayer = scope.get(AudioPlayer::class),
            fileProvider = scope.get(qualifier = nameFromStringAlt("mediaDataProvider")),
            galleryDurationFormatter = scope.get(clazz = DurationFormatter2::class, qualifier = nameFromStringAlt("galleryDurationFormatter")),
            trimmerDurationFormatter = scope.get(clazz = DurationFormatter2::class, qualifier = nameFromStringAlt("videoTrimmerDurationFormatter")),
            dataValidator = scope.get(clazz = ContextFactory::class, qualifier = nameFromStringAlt("videoDataValidator")),
            alertDialogHost = scope.get()
        )
}
