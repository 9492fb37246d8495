/*
 * States of an extraction: idle, loading, empty, or success carrying a Uri.
 */
package unnamed

import android.net.Uri

sealed class ExtractionResult {
    object Idle: ExtractionResult()
    object Loading: ExtractionResult()
    data class Success(val uri: Uri): ExtractionResult()
    object Empty: ExtractionResult()
}
