/*
 * Converts StickerResponse to and from JSON with Moshi, delegating the data list to a
 * List<StickerGifDTO> adapter and the pagination object to the StickerPaginationDTO adapter.
 * fromJson collects both keys in any order, skipping unknown keys, and constructs the response
 * after the object closes.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class StickerResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StickerResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "pagination")

    private val listOfStickerGifDTOAdapter: JsonAdapter<List<StickerGifDTO>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StickerGifDTO::class.java),
            emptySet(), "data")

    private val stickerPaginationDTOAdapter: JsonAdapter<StickerPaginationDTO?> =
        moshi.adapter(StickerPaginationDTO::class.java, emptySet(), "pagination")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("StickerResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): StickerResponse {
        var data_: List<StickerGifDTO>? = null
        var pagination: StickerPaginationDTO? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // data is mandatory: a JSON null throws unexpectedNull here, and a missing key
                // throws missingProperty when the result is built.
                0 -> data_ = listOfStickerGifDTOAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("data_", "data", reader)

                // Pagination has no null check, so whatever this adapter returns, null included,
                // is stored; an absent key also leaves it null.
                1 -> pagination = stickerPaginationDTOAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var result = StickerResponse(
            data = data_ ?: throw Util.missingProperty("data_", "data", reader),
            pagination = pagination
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: StickerResponse?) {
        // Writing a null response is refused; callers must wrap the adapter with nullSafe() to
        // emit JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfStickerGifDTOAdapter.toJson(writer, value.data)
        writer.name("pagination")
        stickerPaginationDTOAdapter.toJson(writer, value.pagination)
        writer.endObject()
    }
}
