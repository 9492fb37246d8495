/*
 * Reads and writes GetPlayMusicRequestParams as a JSON object with "method" and "params", and
 * hands the nested object to the BaseParams adapter. While reading, the mask i records whether
 * "method" was seen. If it was, the primary constructor is called directly. If not, a cached
 * reflective constructor receives the mask so that the Kotlin default applies.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter

class GetPlayMusicRequestParamsJsonAdapter(moshi: Moshi): JsonAdapter<GetPlayMusicRequestParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "method"
    )
    private val paramsAdapter: JsonAdapter<BaseParams> = moshi.adapter(
        BaseParams::class.java, emptySet(), "params"
    )

    /**
     * Looked up on the first read that lacks "method" and then reused. Concurrent first reads may
     * each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    override fun fromJson(reader: JsonReader): GetPlayMusicRequestParams {
        // Bit 0 stays set while "method" is absent, so the default constructor value is used
        var i = -1
        var method: String? = null
        var params: BaseParams? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "method",
                            "method", reader
                        )
                    // -1 and -0x2 gives -2, which marks that method was supplied.
                    i = i and -0x2
                }
                1 -> params = paramsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "params", "params", reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A value of -2 proves method was assigned a non-null string, so this cast cannot fail.
        return if (i == -2) {
            val localMethod = method as String
            GetPlayMusicRequestParams(
                method = localMethod, params = params
                    ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            val localConstructor: Constructor<GetPlayMusicRequestParams> = this.constructorRef
                ?: GetPlayMusicRequestParams::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        BaseParams::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // With i = -1 and method null, the constructor fills in "GetPlayMusic". The trailing
            // null fills the parameter slot typed by Util.DEFAULT_CONSTRUCTOR_MARKER.
            localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                i,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, and nothing is written before this check.
     */
    override fun toJson(writer: JsonWriter, params: GetPlayMusicRequestParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, params.method)
        writer.name("params")
        paramsAdapter.toJson(writer, params.params)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetPlayMusicRequestParams").append(')')
    }
}
