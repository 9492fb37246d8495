/*
 * Assembles a PlayerController by resolving a FrameSizeProvider and a VideoPlayer from the scope,
 * with no qualifier, and passing them in that order to PlayerControllerImpl's constructor.
 */
package unnamed

internal object PlayerFactory : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, com.fenriro.sdk.ve.player.PlayerController> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): com.fenriro.sdk.ve.player.PlayerController {
        // The VideoPlayer argument is the type PlayerControllerFactory returns, so this lookup
        // depends on a VideoPlayer definition being registered.
        return com.fenriro.sdk.ve.player.PlayerControllerImpl(
            scope.get<com.fenriro.sdk.core.FrameSizeProvider>(
                com.fenriro.sdk.core.FrameSizeProvider::class,
                null,
                null,
            ),
            scope.get<com.fenriro.sdk.ve.player.VideoPlayer>(
                com.fenriro.sdk.ve.player.VideoPlayer::class,
                null,
                null,
            ),
        )
    }
}
