/*
 * A visual timeline effect source that shows a text; the export summary records that text.
 */
package unnamed

interface TextDrawable : DrawableSource {
    val text: CharSequence
}
