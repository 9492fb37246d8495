/*
 * An audio filter whose description is a fixed filter string, returned on every call.
 */
package unnamed

class EchoAudioFilter : AudioFilter() {

    override fun getFilterDescription(): String = "aecho=0.8:0.88:15:0.9"
}
