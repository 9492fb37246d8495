/*
 * Empties the collection in place, then adds all given elements.
 */
package unnamed

fun <T> MutableCollection<T>.replaceContents(newCollection: Collection<T>) {
    this.clear()
    this.addAll(newCollection)
}
