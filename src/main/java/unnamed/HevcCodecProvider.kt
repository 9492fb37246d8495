/*
 * Always returns VideoCodec.HEVC, ignoring scope and parameters, so the codec cannot vary per
 * call.
 */
package unnamed

internal object HevcCodecProvider : Function2<unnamed.Scope, unnamed.ParametersHolder, VideoCodec> {
    override operator fun invoke(
        `$this$single`: unnamed.Scope,
        it: unnamed.ParametersHolder,
    ): VideoCodec {
        return VideoCodec.HEVC
    }
}
