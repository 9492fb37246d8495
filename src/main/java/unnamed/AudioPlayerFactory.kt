/*
 * Builds an AudioPlayer by resolving the scope's default Context and wrapping it in
 * ExoAudioPlayer; the parameters passed to invoke are ignored.
 */
package unnamed

import android.content.Context

internal object AudioPlayerFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, AudioPlayer> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): AudioPlayer {
        return ExoAudioPlayer(
            scope.get<Context>(
                Context::class,
                null,
                null,
            )
        )
    }
}
