/*
 * An audio filter whose spec is one fixed echo filter string.
 */
package unnamed

class EchoFilter : AudioFilter() {
    override fun getFilterDescription(): String = "aecho=1.0:0.7:60:0.6"
}
