/*
 * Pairs an effect with its checked state and an uncheckable flag.
 */
package unnamed

data class CheckableEffect(
    val effect: Effect,
    val checked: Boolean,
    val uncheckable: Boolean
)
