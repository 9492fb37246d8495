/*
 * Rounds a double to the nearest whole number, halves up.
 */
package unnamed

object DoubleRounding {
    fun round(value: Double): Int = Math.round(value).toInt()
}
