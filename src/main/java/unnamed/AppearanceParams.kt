/*
 * How a text effect looks: its text, alignment index, text and background colours, typeface index
 * and whether the text has a filled background.
 */
package unnamed

data class AppearanceParams(
    val edittext: String,
    val alignment: Int,
    val primaryColor: Int,
    val secondaryColor: Int,
    val typefaceIndex: Int,
    val withBackground: Boolean,
)
