/*
 * Reads and writes StickerGifDTO.GifData, whose only field url is optional, so a JSON null or a
 * missing key both yield a GifData with a null url.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_GifDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.GifData>() {

    /**
     * The single name maps to index 0, and every other key takes the -1 branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "url")

    override fun fromJson(reader: JsonReader): StickerGifDTO.GifData {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // Unlike the required fields of StickerGifDTO, this value has no null check.
                0 -> url = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return StickerGifDTO.GifData(
            url = url
        )
    }

    override fun toJson(writer: JsonWriter, data: StickerGifDTO.GifData?) {
        if (data == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, data.url)
        writer.endObject()
    }

    override fun toString(): String {
        // 43 is 21 for the prefix, 21 for StickerGifDTO.GifData and 1 for the closing parenthesis.
        val s = 43
        return StringBuilder(s).append("GeneratedJsonAdapter(").append("StickerGifDTO.GifData")
            .append(')').toString()
    }
}
