/*
 * Converts TrackStatusRequestParams to and from JSON objects with "method" and "params" keys,
 * using Moshi adapters for each field. fromJson reads the keys in any order, skips unknown ones
 * and tracks in a bit mask which defaulted fields arrived. That mask picks between the plain
 * constructor and Kotlin's default-argument constructor, which is found by reflection once and
 * cached. toJson always writes both keys, in a fixed order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackStatusRequestParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackStatusRequestParams>() {

    /**
     * Index order matters: selectName returns 0 for "method" and 1 for "params", which the when
     * branches rely on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "method")

    private val baseParamsAdapter: JsonAdapter<BaseParams> =
        moshi.adapter(BaseParams::class.java, emptySet(), "params")

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads racing may
     * both look it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<TrackStatusRequestParams>? = null

    override fun toString(): String =
        buildString(46) {
            append("GeneratedJsonAdapter(").append("TrackStatusRequestParams").append(')')
        }

    override fun fromJson(reader: JsonReader): TrackStatusRequestParams {
        // Every bit starts set; a set bit means "use the default". Only bit 0 ("method") is ever
        // cleared.
        var mask0 = -1
        var method: String? = null
        var params: BaseParams? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for either key throws instead of falling back to the
                    // default.
                    method = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("method", "method", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> params = this.baseParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("params", "params", reader)
            }
        }
        reader.endObject()
        // The mask equals 0xfffffffe only when "method" was read, so every value is present and
        // the plain constructor is enough.
        if (mask0 == 0xfffffffe.toInt()) {
            return TrackStatusRequestParams(
                method as String,
                params ?: throw Util.missingProperty("params", "params", reader)
            )
        } else {
            // Example: {"params":{...}} leaves mask0 at -1, so this constructor receives -1 and
            // method takes its default "TrackStatus"; the trailing null fills the marker
            // parameter.
            @Suppress("DEPRECATION")
            val localConstructor = this.constructorRef ?: TrackStatusRequestParams::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    BaseParams::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            return localConstructor.newInstance(
                method,
                params ?: throw Util.missingProperty("params", "params", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TrackStatusRequestParams?) {
        // A null value cannot be written as JSON null here; the adapter has to be wrapped with
        // nullSafe for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("method")
        this.stringAdapter.toJson(writer, value.method)

        writer.name("params")
        this.baseParamsAdapter.toJson(writer, value.params)

        writer.endObject()
    }
}
