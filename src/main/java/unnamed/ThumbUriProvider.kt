/*
 * Wraps the AR effect's h() string as a UriSource and parses it again on every provide call.
 */
package unnamed

import android.net.Uri

class ThumbUriProvider internal constructor(
    private val arEffect: com.fenriro.sdk.arcloud.data.source.model.ArEffect
) : EffectParameter<UriSource> {
    override fun provide() = UriSource(uri = Uri.parse(arEffect.preview))
}
