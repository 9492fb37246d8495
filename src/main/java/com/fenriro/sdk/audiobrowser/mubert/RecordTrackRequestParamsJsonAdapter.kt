/*
 * Mirrors the GetPlayMusic wrapper adapter for RecordTrackRequestParams. "params" is handed to the
 * RecordTrackParams adapter, and "method" falls back to "RecordTrack" when missing. Reading clears
 * bit 0 of i on seeing "method". It then either calls the constructor directly or passes the mask
 * to a cached reflective constructor that applies the default.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import unnamed.ai4
import unnamed.gi4
import unnamed.ji4
import unnamed.ni4
import unnamed.vh4

class RecordTrackRequestParamsJsonAdapter(moshi: ji4): vh4<RecordTrackRequestParams>() {
    private val options = ai4.a.a("method", "params")
    private val stringAdapter: vh4<String> = moshi.f(
        String::class.java, emptySet(), "method"
    )
    private val paramsAdapter: vh4<RecordTrackParams> = moshi.f(
        RecordTrackParams::class.java, emptySet(), "params"
    )

    @Volatile
    private var constructorRef: Constructor<RecordTrackRequestParams>? = null

    override fun b(reader: ai4): RecordTrackRequestParams {
        // Bit 0 stays set while "method" is absent, so the default constructor value is used
        var i = -1
        var method: String? = null
        var params: RecordTrackParams? = null
        reader.b()
        while (reader.f()) {
            when (reader.y(options)) {
                0 -> {
                    method = stringAdapter.b(reader)
                        ?: throw ni4.t(
                            "method",
                            "method", reader
                        )
                    // Takes i from -1 to -2. A second "method" key leaves i at -2 and replaces the
                    // value.
                    i = i and -0x2
                }
                1 -> params = paramsAdapter.b(reader)
                    ?: throw ni4.t(
                        "params",
                        "params", reader
                    )
                -1 -> {
                    reader.E()
                    reader.I()
                }
            }
        }
        reader.d()
        // For example, {"method":"RecordTrack","params":{...}} ends with i = -2 and takes this
        // direct path, while omitting "method" keeps i = -1.
        return if (i == -2) {
            val localMethod = method as String
            RecordTrackRequestParams(method = localMethod, params = params
                ?: throw ni4.l(
                    "params",
                    "params", reader
                ))
        } else {
            val localConstructor: Constructor<RecordTrackRequestParams> = this.constructorRef
                ?: RecordTrackRequestParams::class.java.getDeclaredConstructor(
                    String::class.java, RecordTrackParams::class.java, Int::class.javaPrimitiveType,
                    ni4.c
                ).also { this.constructorRef = it }
            // A missing "params" throws here before the constructor is invoked, so it never
            // receives a null params.
            localConstructor.newInstance(
                method,
                params
                    ?: throw ni4.l("params", "params", reader), i, null
            )
        }
    }

    /**
     * Writes the nested object through paramsAdapter, so the inner "pat" and track keys appear
     * under "params".
     */
    override fun f(writer: gi4, params: RecordTrackRequestParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.k("method")
        stringAdapter.f(writer, params.method)
        writer.k("params")
        paramsAdapter.f(writer, params.params)
        writer.e()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("RecordTrackRequestParams").append(')')
    }
}
