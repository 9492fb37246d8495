/*
 * Builds the VideoTrimmerViewModel by resolving every constructor dependency from the scope, some
 * by class alone and some by a named qualifier.
 */
package unnamed

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorViewModelDefinition2 : Function2<Scope, ParametersHolder, VideoTrimmerViewModel> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        VideoTrimmerViewModel(
            context = scope.get(Context::class),
            editorSessionHelper = scope.get(ExportStorage::class),
            draftManager = scope.get(ItemRepository::class),
            editorConfig = scope.get(EditorConfig::class),
            mediaSizeResolver = scope.get(com.fenriro.sdk.core.FrameSizeProvider::class),
            mediaResolutionProvider = scope.get(com.fenriro.sdk.core.TextureSet::class),
            audioPlayer = scope.get(AudioPlayer::class),
            mediaContentProvider = scope.get(qualifier = nameFromStringAlt("mediaDataProvider")),
            galleryDurationFormatter = scope.get(clazz = DurationFormatter2::class, qualifier = nameFromStringAlt("galleryDurationFormatter")),
            trimmerDurationFormatter = scope.get(clazz = DurationFormatter2::class, qualifier = nameFromStringAlt("videoTrimmerDurationFormatter")),
            videoValidator = scope.get(clazz = ContextFactory::class, qualifier = nameFromStringAlt("videoDataValidator")),
            confirmationDialogProvider = scope.get()
        )
}
