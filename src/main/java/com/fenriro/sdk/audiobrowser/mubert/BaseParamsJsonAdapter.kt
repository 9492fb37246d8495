/*
 * Converts BaseParams to and from a JSON object with a single "pat" key. Reading and writing both
 * go through one shared String adapter, and reading requires "pat" to be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter

class BaseParamsJsonAdapter(moshi: Moshi): JsonAdapter<BaseParams>() {
    /**
     * Index order here drives the when branches in fromJson, so "pat" maps to 0.
     */
    private val options = JsonReader.Options.of("pat")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "mubertApiKey"
    )

    override fun fromJson(reader: JsonReader): BaseParams {
        var mubertApiKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "pat" overwrites the earlier value, and a null value throws at once.
                0 -> mubertApiKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "mubertApiKey",
                        "pat", reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent "pat" is caught only here, after the whole object has been consumed.
        return BaseParams(
            mubertApiKey = mubertApiKey
                ?: throw Util.missingProperty("mubertApiKey", "pat", reader)
        )
    }

    override fun toJson(writer: JsonWriter, params: BaseParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pat")
        stringAdapter.toJson(writer, params.mubertApiKey)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("BaseParams").append(')')
    }
}
