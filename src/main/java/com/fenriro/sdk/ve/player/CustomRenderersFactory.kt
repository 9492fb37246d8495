/*
 * Subclasses ak0 and builds a yo0 from the given context and flags, passing itself as the yo0.b
 * implementation. It also supplies a two-element po0 array: a fresh hp0 configured with lh.i(),
 * and one shared ip0 wrapping the listener.
 */
package com.fenriro.sdk.ve.player

import android.content.Context
import unnamed.ak0
import unnamed.hp0
import unnamed.ip0
import unnamed.lh
import unnamed.mo0
import unnamed.po0
import unnamed.wk0
import unnamed.yo0

class CustomRenderersFactory(
    context: Context,
    listener: ip0.a
) : ak0(context), yo0.b {

    /**
     * Created once per factory, so every array returned by f() holds the same ip0 instance, while
     * its hp0 is new on each call.
     */
    private val eventListener: ip0 = ip0(listener)

    /**
     * The yo0.b overrides return their inputs unchanged, and d() always reports 0.
     */
    override fun c(positionUs: Long) = positionUs
    override fun e(skipSilenceEnabled: Boolean) = skipSilenceEnabled

    override fun b(playbackParameters: wk0) = playbackParameters
    override fun d(): Long {
        return 0
    }

    override fun h(
        context: Context,
        enableExtensionRenderers: Boolean,
        enableDecoderFallback: Boolean,
        preferExtensionDecoders: Boolean
    ): yo0 {
        // The Boolean preferExtensionDecoders is passed on as an Int: 1 when true, 0 when false.
        return yo0(
            mo0.b(context),
            this,
            enableExtensionRenderers,
            enableDecoderFallback,
            if (preferExtensionDecoders) 1 else 0
        )
    }

    override fun f(): Array<po0> {
        return arrayOf<po0>(
            hp0().apply {
                g(lh.i())
            },
            eventListener
        )
    }
}
