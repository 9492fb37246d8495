/*
 * A picture-in-picture source video that passed validation, with its duration.
 */
package unnamed

import android.net.Uri

data class PipSourceParams(val videoUri: Uri, val durationMs: Long)
