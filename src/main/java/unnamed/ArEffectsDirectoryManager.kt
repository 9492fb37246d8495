/*
 * Finds an effect's preview image: preview.png inside the effect's own directory, as the bundled
 * effects lay it out.
 */
package unnamed

import android.net.Uri

class ArEffectsDirectoryManager {

    fun getPreview(effectUri: String): String =
        Uri.parse(effectUri).buildUpon().appendPath("preview.png").build().toString()
}
