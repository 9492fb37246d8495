/*
 * Supplies the effect's uri string as a UriSource, parsing it again with Uri.parse on every
 * provide call.
 */
package unnamed

import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect

class LutUriSupplier internal constructor(
    private val effect: ArEffect
) : unnamed.EffectParameter<unnamed.UriSource> {

    override fun provide(): unnamed.UriSource {
        return unnamed.UriSource(
            uri = Uri.parse(effect.uri)
        )
    }
}
