/*
 * Reads and writes StickerGifDTO JSON by streaming over object keys, handing strings and the
 * nested images object to adapters obtained from Moshi. fromJson collects fields into nullable
 * locals and only then builds the DTO, so keys may arrive in any order.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StickerGifDTOJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StickerGifDTO>() {

    /**
     * Index order matters, because selectName returns 0, 1 or 2 for these names to match the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "images", "title")
    /**
     * Shared by both id and title.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val imagesAdapter: JsonAdapter<StickerGifDTO.Images> =
        moshi.adapter(StickerGifDTO.Images::class.java, emptySet(), "images")

    override fun fromJson(reader: JsonReader): StickerGifDTO {
        var id: String? = null
        var images: StickerGifDTO.Images? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their value, and a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for a required field fails here, while an absent key fails
                // later in missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> images = imagesAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("images", "images", reader)

                2 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
            }
        }
        reader.endObject()
        return StickerGifDTO(
            id = id
                ?: throw Util.missingProperty("id", "id", reader),
            images = images
                ?: throw Util.missingProperty("images", "images", reader),
            title = title
                ?: throw Util.missingProperty("title", "title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, dto: StickerGifDTO?) {
        if (dto == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, dto.id)
        writer.name("images")
        imagesAdapter.toJson(writer, dto.images)
        writer.name("title")
        stringAdapter.toJson(writer, dto.title)
        writer.endObject()
    }

    override fun toString(): String {
        // 35 is the exact length of GeneratedJsonAdapter(StickerGifDTO), made of 21 + 13 + 1
        // characters.
        val s = 35
        return StringBuilder(s).append("GeneratedJsonAdapter(").append("StickerGifDTO").append(')')
            .toString()
    }
}
