/*
 * Pairs a button label with the callback to run for it.
 */
package unnamed

data class ButtonData(
    val text: String,
    val action: () -> Unit
)
