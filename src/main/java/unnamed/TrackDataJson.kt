/*
 * Converts CameraTrackParams to and from a JSON object with string fields id, title and localUri.
 */
package unnamed

import android.net.Uri
import org.json.JSONObject
import java.util.UUID

object TrackDataJson {

    fun toJson(trackData: CameraTrackParams): JSONObject = JSONObject(
        mapOf(
            "id" to trackData.id.toString(),
            "title" to trackData.title,
            "localUri" to trackData.localUri.toString()
        )
    )

    /**
     * A missing key or a malformed UUID throws inside runCatching, so the caller gets null instead
     * of an exception.
     */
    fun fromJson(jsonObject: JSONObject): CameraTrackParams? = runCatching {
        CameraTrackParams(
            UUID.fromString(jsonObject.getString("id")),
            Uri.parse(jsonObject.getString("localUri")),
            jsonObject.getString("title")
        )
    }.getOrNull()
}
