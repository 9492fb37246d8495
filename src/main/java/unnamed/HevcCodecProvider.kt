/*
 * Always returns CodecProfile.HEVC, ignoring scope and parameters, so the codec cannot vary per
 * call.
 */
package unnamed

internal object HevcCodecProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CodecProfile> {
    override operator fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: org.koin.core.parameter.ParametersHolder,
    ): CodecProfile {
        return CodecProfile.HEVC
    }
}
