/*
 * Reads and writes RecordTrackParams as one flat JSON object that holds the inherited "pat" key
 * next to five track fields. All six values are strings and are handled by one shared String
 * adapter. Reading collects each key into a nullable local and builds the object only when all six
 * are present. No field has a default, so unlike the request wrappers there is no mask and no
 * reflective constructor. Writing emits the six keys in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.ai4
import unnamed.gi4
import unnamed.ji4
import unnamed.ni4
import unnamed.vh4

class RecordTrackParamsJsonAdapter(moshi: ji4): vh4<RecordTrackParams>() {
    /**
     * Position in this list is the branch index in b, so inserting a key means renumbering the
     * when cases.
     */
    private val options = ai4.a.a(
        "pat", "playlist", "duration", "format", "intencity", "bitrate"
    )
    /**
     * Serves all six fields, since each of them is a String.
     */
    private val stringAdapter: vh4<String> = moshi.f(
        String::class.java, emptySet(), "mubertApiKey"
    )

    override fun b(reader: ai4): RecordTrackParams {
        var mubertApiKey: String? = null
        var playlist: String? = null
        var duration: String? = null
        var format: String? = null
        var intencity: String? = null
        var bitrate: String? = null
        reader.b()
        while (reader.f()) {
            when (reader.y(options)) {
                // Each branch throws as soon as its value reads as null, naming both the property
                // and the JSON key. A repeated key keeps its last value.
                0 -> mubertApiKey = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "mubertApiKey",
                        "pat", reader
                    )
                1 -> playlist = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "playlist",
                        "playlist", reader
                    )
                2 -> duration = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "duration",
                        "duration", reader
                    )
                3 -> format = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "format",
                        "format", reader
                    )
                4 -> intencity = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "intencity",
                        "intencity", reader
                    )
                5 -> bitrate = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "bitrate",
                        "bitrate", reader
                    )
                -1 -> {
                    reader.E()
                    reader.I()
                }
            }
        }
        reader.d()
        // Missing keys are checked in parameter order, so only the first absent one, from
        // mubertApiKey through bitrate, is named in the error.
        return RecordTrackParams(
            mubertApiKey = mubertApiKey
                ?: throw ni4.l("mubertApiKey", "pat", reader),
            playlist = playlist
                ?: throw ni4.l("playlist", "playlist", reader),
            duration = duration
                ?: throw ni4.l("duration", "duration", reader),
            format = format
                ?: throw ni4.l("format", "format", reader),
            intencity = intencity
                ?: throw ni4.l("intencity", "intencity", reader),
            bitrate = bitrate
                ?: throw ni4.l("bitrate", "bitrate", reader)
        )
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RecordTrackParams").append(')')
    }

    override fun f(writer: gi4, params: RecordTrackParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        // The key from BaseParams comes first and sits at the same level as the track fields, not
        // nested.
        writer.k("pat")
        stringAdapter.f(writer, params.mubertApiKey)
        writer.k("playlist")
        stringAdapter.f(writer, params.playlist)
        writer.k("duration")
        stringAdapter.f(writer, params.duration)
        writer.k("format")
        stringAdapter.f(writer, params.format)
        writer.k("intencity")
        stringAdapter.f(writer, params.intencity)
        writer.k("bitrate")
        stringAdapter.f(writer, params.bitrate)
        writer.e()
    }
}
