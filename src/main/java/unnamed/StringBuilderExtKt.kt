/*
 * Appends each string in argument order and returns the builder for chaining.
 */
package unnamed

fun StringBuilder.appendAll(vararg value: String): StringBuilder {
    for (v in value) {
        append(v)
    }
    return this
}
