/*
 * Supplies one value of an effect, such as the Uri of its preview or of its LUT, each time it is
 * asked.
 */
package unnamed

interface EffectParameter<T> {
    fun provide(): T
}
