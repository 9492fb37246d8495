/*
 * Converts a RemoteEffect to and from a JSON object keyed "URL", "Preview" and "ETag". fromJson
 * reads the fields in any order into local nullable slots. It builds the object only after the
 * closing brace, and only if all three keys appeared with non-null values. toJson always writes
 * the three keys in that fixed order. A single String adapter, fetched from the Moshi instance at
 * construction, handles every field.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

//CHECKSTYLE:OFF
class RemoteEffectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteEffect>() {
    /**
     * The order matters: selectName returns the index of the matched key, so the 0, 1 and 2
     * branches in fromJson stand for URL, Preview and ETag.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("URL", "Preview", "ETag")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "url")

    override fun fromJson(reader: JsonReader): RemoteEffect {
        var url: String? = null
        var preview: String? = null
        var eTag: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated in the input, it is read again and the later value replaces the
            // earlier one.
            when (reader.selectName(this.options)) {
                0 -> {
                    url = this.stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once, and the error names both the
                    // Kotlin property and the JSON key.
                    if (url == null) throw Util.unexpectedNull("url", "URL", reader)
                }
                1 -> {
                    preview = this.stringAdapter.fromJson(reader)
                    if (preview == null) throw Util.unexpectedNull("preview", "Preview",
                        reader)
                }
                2 -> {
                    eTag = this.stringAdapter.fromJson(reader)
                    if (eTag == null) throw Util.unexpectedNull("eTag", "ETag", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Keys outside the options are consumed together with their values of any
                    // shape, so the loop stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs only after endObject, and any key that never appeared throws here; for
        // example, {"URL":"a","Preview":"b"} fails on eTag.
        var result = RemoteEffect(
            url = url ?: throw Util.missingProperty("url", "URL", reader),
            preview = preview ?: throw Util.missingProperty("preview", "Preview", reader),
            eTag = eTag ?: throw Util.missingProperty("eTag", "ETag", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: RemoteEffect?) {
        // A null value is refused rather than written as JSON null; callers that need nulls wrap
        // the adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("URL")
        this.stringAdapter.toJson(writer, value.url)
        writer.name("Preview")
        this.stringAdapter.toJson(writer, value.preview)
        writer.name("ETag")
        this.stringAdapter.toJson(writer, value.eTag)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 34 equals the length of the finished string
        // "GeneratedJsonAdapter(RemoteEffect)".
        val builder = StringBuilder(34)
        builder.append("GeneratedJsonAdapter(").append("RemoteEffect").append(')')
        return builder.toString()
    }
}
//CHECKSTYLE:ON
