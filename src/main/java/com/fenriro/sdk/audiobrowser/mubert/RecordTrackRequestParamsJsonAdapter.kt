/*
 * Mirrors the GetPlayMusic wrapper adapter for RecordTrackRequestParams. "params" is handed to the
 * RecordTrackParams adapter, and "method" falls back to "RecordTrack" when missing. Reading clears
 * bit 0 of i on seeing "method". It then either calls the constructor directly or passes the mask
 * to a cached reflective constructor that applies the default.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter

class RecordTrackRequestParamsJsonAdapter(moshi: Moshi): JsonAdapter<RecordTrackRequestParams>() {
    private val options = JsonReader.Options.of("method", "params")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "method"
    )
    private val paramsAdapter: JsonAdapter<RecordTrackParams> = moshi.adapter(
        RecordTrackParams::class.java, emptySet(), "params"
    )

    @Volatile
    private var constructorRef: Constructor<RecordTrackRequestParams>? = null

    override fun fromJson(reader: JsonReader): RecordTrackRequestParams {
        // Bit 0 stays set while "method" is absent, so the default constructor value is used
        var i = -1
        var method: String? = null
        var params: RecordTrackParams? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    method = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "method",
                            "method", reader
                        )
                    // Takes i from -1 to -2. A second "method" key leaves i at -2 and replaces the
                    // value.
                    i = i and -0x2
                }
                1 -> params = paramsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "params",
                        "params", reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"method":"RecordTrack","params":{...}} ends with i = -2 and takes this
        // direct path, while omitting "method" keeps i = -1.
        return if (i == -2) {
            val localMethod = method as String
            RecordTrackRequestParams(method = localMethod, params = params
                ?: throw Util.missingProperty(
                    "params",
                    "params", reader
                ))
        } else {
            val localConstructor: Constructor<RecordTrackRequestParams> = this.constructorRef
                ?: RecordTrackRequestParams::class.java.getDeclaredConstructor(
                    String::class.java, RecordTrackParams::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // A missing "params" throws here before the constructor is invoked, so it never
            // receives a null params.
            localConstructor.newInstance(
                method,
                params
                    ?: throw Util.missingProperty("params", "params", reader), i, null
            )
        }
    }

    /**
     * Writes the nested object through paramsAdapter, so the inner "pat" and track keys appear
     * under "params".
     */
    override fun toJson(writer: JsonWriter, params: RecordTrackRequestParams?) {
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

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("RecordTrackRequestParams").append(')')
    }
}
