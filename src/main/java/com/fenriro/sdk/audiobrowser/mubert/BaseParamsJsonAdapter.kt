/*
 * Converts BaseParams to and from a JSON object with a single "pat" key. Reading and writing both
 * go through one shared String adapter, and reading requires "pat" to be present and non-null.
 */
package com.fenriro.sdk.audiobrowser.mubert

import unnamed.ai4
import unnamed.gi4
import unnamed.ji4
import unnamed.ni4
import unnamed.vh4

class BaseParamsJsonAdapter(moshi: ji4): vh4<BaseParams>() {
    /**
     * Index order here drives the when branches in b, so "pat" maps to 0.
     */
    private val options = ai4.a.a("pat")
    private val stringAdapter: vh4<String> = moshi.f(
        String::class.java, emptySet(), "mubertApiKey"
    )

    override fun b(reader: ai4): BaseParams {
        var mubertApiKey: String? = null
        reader.b()
        while (reader.f()) {
            when (reader.y(options)) {
                // A repeated "pat" overwrites the earlier value, and a null value throws at once.
                0 -> mubertApiKey = stringAdapter.b(reader)
                    ?: throw ni4.t(
                        "mubertApiKey",
                        "pat", reader
                    )
                -1 -> {
                    reader.E()
                    reader.I()
                }
            }
        }
        reader.d()
        // An absent "pat" is caught only here, after the whole object has been consumed.
        return BaseParams(
            mubertApiKey = mubertApiKey
                ?: throw ni4.l("mubertApiKey", "pat", reader)
        )
    }

    override fun f(writer: gi4, params: BaseParams?) {
        if (params == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.k("pat")
        stringAdapter.f(writer, params.mubertApiKey)
        writer.e()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("BaseParams").append(')')
    }
}
