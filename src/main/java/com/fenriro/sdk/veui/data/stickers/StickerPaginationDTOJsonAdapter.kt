/*
 * Converts StickerPaginationDTO to and from JSON with Moshi, mapping the wire names offset,
 * total_count and count onto the three Int properties. Reading walks the object once, filling
 * nullable locals, and builds the DTO only after the object ends, so field order in the JSON does
 * not matter.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StickerPaginationDTOJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StickerPaginationDTO>() {
    /**
     * Indexes 0, 1 and 2 follow this order and are what selectName returns in fromJson; reordering
     * these names would misassign fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("offset", "total_count",
        "count")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("StickerPaginationDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerPaginationDTO {
        var offset: Int? = null
        var totalCount: Int? = null
        var returnedCount: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the three fields fails at once with
                // unexpectedNull, naming both the property and the JSON key.
                0 -> offset = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("offset", "offset", reader)

                1 -> totalCount = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("totalCount", "total_count", reader)

                2 -> returnedCount = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("returnedCount", "count", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so construction throws missingProperty;
        // for example {"offset":0,"count":5} fails on total_count.
        var result = StickerPaginationDTO(
            offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
            totalCount = totalCount ?: throw Util.missingProperty("totalCount", "total_count",
                reader),
            returnedCount = returnedCount ?: throw Util.missingProperty("returnedCount", "count",
                reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: StickerPaginationDTO?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offset")
        intAdapter.toJson(writer, value.offset)
        writer.name("total_count")
        intAdapter.toJson(writer, value.totalCount)
        writer.name("count")
        intAdapter.toJson(writer, value.returnedCount)
        writer.endObject()
    }
}
