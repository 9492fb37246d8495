/*
 * Builds a c0 as an i0 from the scope's Android context and its default PlayerOptions;
 * PlayerFactory asks the scope for this same c0 type when it builds an r.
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
