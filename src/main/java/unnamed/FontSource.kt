/*
 * Resource id of the editor's default font list, an array whose entries are arrays of a font
 * name and a font resource (read by TypefaceExtractor.loadTypefaces).
 */
package unnamed

internal object FontSource {
    val DEFAULT: Int = R.array.video_editor_default_fonts
}
