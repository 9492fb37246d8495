/*
 * Converts a RemoteEffectsResponse to and from a JSON object holding a single "effects" array. The
 * list goes through an adapter that Moshi builds for List<RemoteEffect>, which applies the
 * RemoteEffect rules to each element. Any failing element therefore fails the whole response.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

//CHECKSTYLE:OFF
class RemoteEffectsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffectsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("effects")

    /**
     * The parameterized type lets Moshi resolve a list adapter whose elements are parsed by the
     * RemoteEffect adapter.
     */
    private val effectsAdapter: JsonAdapter<List<RemoteEffect>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RemoteEffect::class.java),
            emptySet(), "effects")

    override fun fromJson(reader: JsonReader): RemoteEffectsResponse {
        var effects: List<RemoteEffect>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    effects = this.effectsAdapter.fromJson(reader)
                    // "effects": null is rejected here, while an empty array is accepted and
                    // yields an empty list.
                    if (effects == null) throw Util.unexpectedNull("effects", "effects", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped along with their whole value, whether nested or
                    // not.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A response that lacks the "effects" key throws here, after the object has been closed.
        var result = RemoteEffectsResponse(
            effects = effects ?: throw Util.missingProperty("effects", "effects", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffectsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("effects")
        this.effectsAdapter.toJson(writer, value.effects)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 43 is the exact length of "GeneratedJsonAdapter(RemoteEffectsResponse)".
        val builder = StringBuilder(43)
        builder.append("GeneratedJsonAdapter(").append("RemoteEffectsResponse").append(')')
        return builder.toString()
    }
}
//CHECKSTYLE:ON
