/*
 * Orders drafts by ascending createdTime, which assignNames uses before renaming.
 */
package unnamed

class CreatedTimeComparator : Comparator<Draft> {
    override fun compare(o1: Draft, o2: Draft): Int {
        return compareValues(o1.createdAt, o2.createdAt)
    }
}
