/*
 * Returns the postprocessEffectParams found for a path, or an empty map when the lookup yields
 * null.
 */
package unnamed

class PostprocessParamsProvider : com.fenriro.sdk.core.MetadataProvider {
    override fun getMetadata(path: String): HashMap<String, String> {
        val input = com.fenriro.sdk.postprocess.PostprocessLutLoader.loadColorFilter(path)?.postprocessEffectParams
        return input ?: hashMapOf()
    }

    override fun getCallback(): DefaultParamsProvider = DefaultParamsProvider()
}
