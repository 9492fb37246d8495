/*
 * An AR effect in the camera's and the editor's effect lists, with whether it is checked and
 * whether it is being downloaded.
 */
package unnamed

import com.fenriro.sdk.arcloud.data.source.model.ArEffect

data class CheckableArEffect(
    val effect: ArEffect,
    val isChecked: Boolean,
    val isDownloading: Boolean
)
