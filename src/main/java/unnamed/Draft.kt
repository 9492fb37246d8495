/*
 * One editor draft: its display name, creation time (which is also its id), preview image,
 * working directory and the draft it was copied from, if any.
 */
package unnamed

import android.net.Uri
import android.os.Parcelable
import java.io.File
import kotlinx.parcelize.Parcelize

@Parcelize
data class Draft(
    val name: String,
    val createdAt: Long,
    val preview: Uri,
    val dir: File,
    val parent: Draft?,
) : Parcelable {
    /** Drafts are the same when they were created at the same time, whatever their other fields. */
    fun isSameDraft(other: Draft): Boolean = createdAt == other.createdAt
}
