/*
 * Returns the postprocessEffectParams found for a path, or an empty map when the lookup yields
 * null.
 */
package unnamed

class PostprocessParamsProvider : com.fenriro.sdk.core.p {
    override fun a(path: String): HashMap<String, String> {
        val input = com.fenriro.sdk.postprocess.a.a(path)?.postprocessEffectParams
        return input ?: hashMapOf()
    }

    override fun b(): DefaultParamsProvider = DefaultParamsProvider()
}
