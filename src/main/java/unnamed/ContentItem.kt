/*
 * Sealed Parcelable base whose subclasses each supply a display name and a Uri.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable

sealed class ContentItem : Parcelable
{
    abstract val displayName: String?

    abstract val fileUri: Uri
}
