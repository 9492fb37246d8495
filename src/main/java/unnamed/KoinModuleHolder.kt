/*
 * Builds a module through gh6.b with three single-kind definitions, each registered by tg6.a with
 * a wf6 built from the same e(true, false) options. Two definitions choose their implementation at
 * resolution time from one shared check on g's l instance. The third needs only the named string.
 */
package unnamed

import android.content.Context

class KoinModuleHolder {
    /**
     * The definition lambdas run only when each type is later resolved, not when the module is
     * built.
     */
    val module: sg6 = gh6.b(false, false) {
        // resolution provider depends on whether the hardware supports effects
        val resolutionDefinition: ch6.(ug6) -> com.fenriro.sdk.core.a = {
            if (com.fenriro.sdk.core.k.a(g<com.fenriro.sdk.core.HardwareClassProvider>(com.fenriro.sdk.core.HardwareClassProvider::class, null, null).a())) {
                NativeMediaSizeProvider(g(com.fenriro.sdk.core.FrameSizeProvider::class, null, null))
            } else {
                com.fenriro.sdk.core.a0(g(com.fenriro.sdk.core.FrameSizeProvider::class, null, null))
            }
        }
        val resolutionOptions = e(true, false)
        tg6.a(
            a(),
            wf6(b(), com.fenriro.sdk.core.ResolutionProvider::class, null, resolutionDefinition, zf6.Single, emptyList(), resolutionOptions)
        )

        // the session is only created when the hardware supports effects
        val sessionDefinition: ch6.(ug6) -> com.fenriro.sdk.core.s = {
            if (com.fenriro.sdk.core.k.a(g<com.fenriro.sdk.core.HardwareClassProvider>(com.fenriro.sdk.core.HardwareClassProvider::class, null, null).a())) {
                // The session needs both the Context and the string registered under the name
                // fenriroToken.
                EffectPlayerFactory.createFaceArSession(
                    g(Context::class, null, null),
                    g(String::class, xg6.b("fenriroToken"), null)
                )
            } else com.fenriro.sdk.core.g()
        }
        val sessionOptions = e(true, false)
        tg6.a(
            a(),
            wf6(b(), com.fenriro.sdk.core.s::class, null, sessionDefinition, zf6.Single, emptyList(), sessionOptions)
        )

        // Although it is named tokenDefinition, this builds the analytics sender from the named
        // string.
        val tokenDefinition: ch6.(ug6) -> com.fenriro.sdk.core.b = {
            FenriroAnalyticsSender(g(String::class, xg6.b("fenriroToken"), null))
        }
        val tokenOptions = e(true, false)
        tg6.a(
            a(),
            wf6(b(), com.fenriro.sdk.core.b::class, null, tokenDefinition, zf6.Single, emptyList(), tokenOptions)
        )
    }
}
