/*
 * Converts a list of drafts and its selected index to and from JSON. Each draft is stored flat,
 * and its parent is referenced only by the parent's created_at. Reading therefore rebuilds the
 * drafts in two passes: first every draft without a parent, then the parent links looked up by id.
 * Any parsing failure yields an empty list with index -1 instead of an exception.
 */
package unnamed

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Contains data for currently available drafts
 *
 * @property available currently available drafts
 * @property currentIndex index of the current selected draft
 */
class DraftList(
    val currentIndex: Int,
    val available: List<Draft>,
) {

    companion object {

        /**
         * Converts [draft] into JSON representation
         */
        private fun toJsonDraft(draft: Draft): JSONObject = JSONObject(
            mapOf(
                "name" to draft.name,
                "preview" to draft.preview.toString(),
                "created_at" to draft.createdAt,
                "dir" to draft.dir.absolutePath,
                "parent" to draft.parent?.createdAt,
            )
        )

        /**
         * Creates [Draft] with absent parent
         */
        private fun fromJsonDraft(json: JSONObject): Draft = Draft(
            json.getString("name"),
            json.getLong("created_at"),
            Uri.parse(json.getString("preview")),
            File(json.getString("dir")),
            null
        )

        /**
         * Unmarshall [source] into object
         */
        fun fromJson(source: JSONObject): DraftList = runCatching {

            // Drafts are keyed by created_at, which serves as the draft id. mutableMapOf keeps
            // insertion order, so the result follows the JSON array, and a repeated created_at
            // keeps only the last entry.
            val drafts = mutableMapOf<Long, Draft>()

            val availableJson = source.getJSONArray("available")

            //First we create draft without parents
            for (i in 0 until availableJson.length()) {
                val json = availableJson.getJSONObject(i)
                val draft = fromJsonDraft(json)
                drafts[draft.createdAt] = draft
            }

            //Then links parents to the drafts
            for (i in 0 until availableJson.length()) {
                val json = availableJson.getJSONObject(i)

                val draftId = json.getLong("created_at")
                // If there is no parent id, or the id matches no draft, the lookup below finds
                // nothing and the draft gets no parent.
                val parentId = json.getLongOrNull("parent")

                val draft = drafts.getValue(draftId)
                // The parent attached is whatever the map holds at this moment. If the parent's
                // entry came earlier in the array, it already carries its own parent; otherwise it
                // is the parentless copy from the first pass.
                drafts[draftId] = draft.copy(parent = drafts[parentId])
            }

            // The current index is taken as stored and is not checked against the size of the
            // list.
            DraftList(
                source.getInt("current"),
                drafts.values.toList(),
            )
        }.getOrElse {
            //Falls back to an empty list when the JSON can't be parsed
            DraftList(
                -1,
                emptyList(),
            )
        }

        /**
         * Marshall [drafts] to JSON
         */
        fun toJson(drafts: DraftList): JSONObject = JSONObject(
            mapOf(
                "current" to drafts.currentIndex,
                "available" to JSONArray().apply {
                    drafts.available.forEach { put(toJsonDraft(it)) }
                },
            )
        )

    }

}
