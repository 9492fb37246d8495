/*
 * Sticker record with id, title, and preview and original URLs.
 */
package unnamed

data class Sticker (
    val id: String,
    val previewUrl: String,
    val originalUrl: String,
    val title: String
)
