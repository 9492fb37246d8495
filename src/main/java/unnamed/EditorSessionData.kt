/*
 * The trimmer's part of a session file: each clip's video and the kept range and rotation.
 * TrimmerJsonConverter writes it under "trimmer" as {"sources": [{uri, from, to, rotation}]}.
 */
package unnamed

import android.net.Uri
import com.fenriro.sdk.core.Rotation

data class EditorSessionData(val sessions: List<SessionRange>) {
    data class SessionRange(
        val uri: Uri,
        val from: Long,
        val to: Long,
        val rotation: Rotation,
    )
}
