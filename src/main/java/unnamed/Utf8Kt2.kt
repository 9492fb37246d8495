/*
 * Converts strings to byte arrays and back, always using UTF-8 in both directions.
 */
package unnamed

fun String.asUtf8ToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)

fun ByteArray.toUtf8String(): String = String(this, Charsets.UTF_8)
