/*
 * Reads and writes GetPlayMusicRequestParams as a JSON object with "method" and "params", and
 * hands the nested object to the BaseParams adapter. While reading, the mask i records whether
 * "method" was seen. If it was, the primary constructor is called directly. If not, a cached
 * reflective constructor receives the mask so that the Kotlin default applies.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.lang.reflect.Constructor
import unnamed.ai4
import unnamed.gi4
import unnamed.ji4
import unnamed.ni4
import unnamed.vh4

class GetPlayMusicRequestParamsJsonAdapter(moshi: ji4): vh4<GetPlayMusicRequestParams>() {
    private val options: ai4.a = ai4.a.a("method", "params")
    private val stringAdapter: vh4<String> = moshi.f(
        String::class.java, emptySet(), "method"
    )
    private val paramsAdapter: vh4<BaseParams> = moshi.f(
        BaseParams::class.java, emptySet(), "params"
    )

    /**
     * Looked up on the first read that lacks "method" and then reused. Concurrent first reads may
     * each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<GetPlayMusicRequestParams>? = null

    override fun b(reader: ai4): GetPlayMusicRequestParams {
        // Bit 0 stays set while "method" is absent, so the default constructor value is used
        var i = -1
        var method: String? = null
        var params: BaseParams? = null

        reader.b()
        while (reader.f()) {
            when (reader.y(options)) {
                0 -> {
                    method = stringAdapter.b(reader)
                        ?: throw ni4.t(
                            "method",
                            "method", reader
                        )
                    // -1 and -0x2 gives -2, which marks that method was supplied.
                    i = i and -0x2
                }
                1 -> params = paramsAdapter.b(reader)
                    ?: throw ni4.t(
                        "params", "params", reader
                    )
                -1 -> {
                    reader.E()
                    reader.I()
                }
            }
        }
        reader.d()

        // A value of -2 proves method was assigned a non-null string, so this cast cannot fail.
        return if (i == -2) {
            val localMethod = method as String
            GetPlayMusicRequestParams(
                method = localMethod, params = params
                    ?: throw ni4.l("params", "params", reader)
            )
        } else {
            val localConstructor: Constructor<GetPlayMusicRequestParams> = this.constructorRef
                ?: GetPlayMusicRequestParams::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        BaseParams::class.java,
                        Int::class.javaPrimitiveType,
                        ni4.c
                    ).also { this.constructorRef = it }
            // With i = -1 and method null, the constructor fills in "GetPlayMusic". The trailing
            // null fills the parameter slot typed by ni4.c.
            localConstructor.newInstance(
                method,
                params ?: throw ni4.l("params", "params", reader),
                i,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, and nothing is written before this check.
     */
    override fun f(writer: gi4, params: GetPlayMusicRequestParams?) {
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

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("GetPlayMusicRequestParams").append(')')
    }
}
