/*
 * Reads and writes RecordTrackParams as one flat JSON object that holds the inherited "pat" key
 * next to five track fields. All six values are strings and are handled by one shared String
 * adapter. Reading collects each key into a nullable local and builds the object only when all six
 * are present. No field has a default, so unlike the request wrappers there is no mask and no
 * reflective constructor. Writing emits the six keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter

class RecordTrackParamsJsonAdapter(moshi: Moshi): JsonAdapter<RecordTrackParams>() {
    /**
     * Position in this list is the branch index in fromJson, so inserting a key means renumbering the
     * when cases.
     */
    private val options = JsonReader.Options.of(
        "pat", "playlist", "duration", "format", "intencity", "bitrate"
    )
    /**
     * Serves all six fields, since each of them is a String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "mubertApiKey"
    )

    override fun fromJson(reader: JsonReader): RecordTrackParams {
        var mubertApiKey: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Each branch throws as soon as its value reads as null, naming both the property
                // and the JSON key. A repeated key keeps its last value.
                0 -> mubertApiKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "mubertApiKey",
                        "pat", reader
                    )
                1 -> playlist = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "playlist",
                        "playlist", reader
                    )
                2 -> duration = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "duration",
                        "duration", reader
                    )
                3 -> format = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "format",
                        "format", reader
                    )
                4 -> intencity = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "intencity",
                        "intencity", reader
                    )
                5 -> bitrate = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "bitrate",
                        "bitrate", reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in parameter order, so only the first absent one, from
        // mubertApiKey through bitrate, is named in the error.
        return RecordTrackParams(
            mubertApiKey = mubertApiKey
                ?: throw Util.missingProperty("mubertApiKey", "pat", reader),
            playlist = playlist
                ?: throw Util.missingProperty("playlist", "playlist", reader),
            duration = duration
                ?: throw Util.missingProperty("duration", "duration", reader),
            format = format
                ?: throw Util.missingProperty("format", "format", reader),
            intencity = intencity
                ?: throw Util.missingProperty("intencity", "intencity", reader),
            bitrate = bitrate
                ?: throw Util.missingProperty("bitrate", "bitrate", reader)
        )
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RecordTrackParams").append(')')
    }

    override fun toJson(writer: JsonWriter, params: RecordTrackParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key from BaseParams comes first and sits at the same level as the track fields, not
        // nested.
        writer.name("pat")
        stringAdapter.toJson(writer, params.mubertApiKey)
        writer.name("playlist")
        stringAdapter.toJson(writer, params.playlist)
        writer.name("duration")
        stringAdapter.toJson(writer, params.duration)
        writer.name("format")
        stringAdapter.toJson(writer, params.format)
        writer.name("intencity")
        stringAdapter.toJson(writer, params.intencity)
        writer.name("bitrate")
        stringAdapter.toJson(writer, params.bitrate)
        writer.endObject()
    }
}
