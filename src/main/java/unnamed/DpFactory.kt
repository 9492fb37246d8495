/*
 * Builds an AudioPlayer by resolving the scope's default Context and wrapping it in
 * ExoAudioPlayer; the parameters passed to invoke are ignored.
 */
package unnamed

import android.content.Context

internal object DpFactory : Function2<unnamed.Scope, unnamed.ParametersHolder, AudioPlayer> {
    override operator fun invoke(
        `$this$factory`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): AudioPlayer {
        return ExoAudioPlayer(
            `$this$factory`.get<Context>(
                Context::class,
                null,
                null,
            )
        )
    }
}
