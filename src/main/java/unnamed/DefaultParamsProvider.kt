/*
 * Applies the colour filter on each drawn frame: the postprocess colour-filter stage gets the
 * effect's parameters and the framebuffer applier runs it over the frame's width and height. Both
 * engine objects are made on first use.
 */
package unnamed

import com.fenriro.sdk.core.ResultCallback

class DefaultParamsProvider : ResultCallback {

    private val stage by lazy(LazyThreadSafetyMode.NONE) { EffectPlayerFactory.createColorFilterStage() }
    private val applier by lazy(LazyThreadSafetyMode.NONE) { EffectPlayerFactory.createFramebufferApplier() }

    override fun onResult(values: HashMap<String, String>, width: Int, height: Int) {
        stage.setParams(values)
        applier.apply(stage, width, height)
    }
}
