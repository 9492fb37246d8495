/*
 * Always returns CodecProfile.HEVC, ignoring scope and parameters, so the codec cannot vary per
 * call.
 */
package unnamed

internal object HevcCodecProvider : Function2<org.koin.core.scope.Scope, org.koin.core.parameter.ParametersHolder, CodecProfile> {
    override operator fun invoke(
        `$this$single`: org.koin.core.scope.Scope,
        it: org.koin.core.parameter.ParametersHolder,
    ): CodecProfile {
        return CodecProfile.HEVC
    }
}
