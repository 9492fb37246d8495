/*
 * Unicode letters and digits are kept, so "my draft-1" becomes "my_draft_1".
 */
package unnamed

/**
 * Replaces every character that is neither a letter nor a digit with an underscore
 */
internal fun sanitize(name: String): String = name.replace(regex = nonWordPattern, replacement = "_")

private val nonWordPattern = Regex("[^\\p{L}\\p{Digit}]")
