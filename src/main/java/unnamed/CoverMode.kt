/*
 * How the export asks for a cover: not at all, on the simple cover screen, or on the extended
 * cover picker.
 */
package unnamed

enum class CoverMode {
    NONE, SIMPLE, EXTENDED
}
