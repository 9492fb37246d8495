/*
 * Reads and writes StickerGifDTO.Images, mapping the JSON key fixed_height_small to preview and
 * original to original, with one GifData adapter serving both fields.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class StickerGifDTO_ImagesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO.Images>() {

    /**
     * Index 0 is fixed_height_small and index 1 is original, matching the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fixed_height_small", "original")
    private val gifDataAdapter: JsonAdapter<StickerGifDTO.GifData> =
        moshi.adapter(StickerGifDTO.GifData::class.java, emptySet(), "preview")

    override fun fromJson(reader: JsonReader): StickerGifDTO.Images {
        var preview: StickerGifDTO.GifData? = null
        var original: StickerGifDTO.GifData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // Neither field is checked for null, so a missing or null key leaves that image
                // variant null in the result.
                0 -> preview = gifDataAdapter.fromJson(reader)
                1 -> original = gifDataAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return StickerGifDTO.Images(
            preview = preview,
            original = original
        )
    }

    override fun toJson(writer: JsonWriter, images: StickerGifDTO.Images?) {
        if (images == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in a fixed order under their JSON names rather than the Kotlin property
        // names.
        writer.name("fixed_height_small")
        gifDataAdapter.toJson(writer, images.preview)
        writer.name("original")
        gifDataAdapter.toJson(writer, images.original)
        writer.endObject()
    }

    override fun toString(): String {
        // 42 is 21 for the prefix, 20 for StickerGifDTO.Images and 1 for the closing parenthesis.
        val s = 42
        return StringBuilder(s).append("GeneratedJsonAdapter(").append("StickerGifDTO.Images")
            .append(')').toString()
    }
}
