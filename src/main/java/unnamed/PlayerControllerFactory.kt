/*
 * Builds a VideoPlayer as an ExoVideoPlayer from the scope's Android context and its default
 * Recorder; PlayerFactory asks the scope for this same VideoPlayer type when it builds a
 * PlayerController.
 */
package unnamed

import org.koin.android.ext.koin.androidContext

internal object PlayerControllerFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.ve.player.VideoPlayer> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.ve.player.VideoPlayer {
        return com.fenriro.sdk.ve.player.ExoVideoPlayer(
            scope.androidContext(),
            scope.get<Recorder>(
                Recorder::class,
                null,
                null,
            ),
        )
    }
}
