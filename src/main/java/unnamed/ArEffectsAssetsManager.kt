/*
 * Names where the bundled AR effects and LUTs lie in the app's assets, so a file registered under
 * its Uri can later be copied from there.
 */
package unnamed

class ArEffectsAssetsManager {

    fun resolveLutPath(name: String): String = "$ASSETS_ROOT/luts/$name"

    fun resolveEffectPath(name: String): String = "$ASSETS_ROOT/effects/$name"

    private companion object {
        const val ASSETS_ROOT = "bnb-resources"
    }
}
