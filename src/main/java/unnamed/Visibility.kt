/*
 * Base for named visibility levels. The display name drives toString, and comparison is handed to
 * VisibilityComparison.
 */
package unnamed

abstract class Visibility protected constructor(private val name: String, private val internal: Boolean) {

    open fun getDisplayName(): String {
        return this.name
    }

    open fun compareVisibility(visibility: Visibility): Int? {
        return VisibilityComparison.compare(this, visibility)
    }

    open fun normalize(): Visibility {
        return this
    }

    fun isInternal(): Boolean {
        return this.internal
    }

    /**
     * This is final, so subclasses can change the text only by overriding getDisplayName.
     */
    final override fun toString(): String {
        return getDisplayName()
    }

}
