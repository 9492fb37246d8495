/*
 * Base for wrappers whose equality, hash and text come only from the wrapped value; subclasses
 * supply process.
 */
package unnamed

abstract class ValueWrapper<T> constructor(open val value: T) {
    abstract fun process(declaration: FirDeclaration): AbstractKotlinType?

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Wrappers of different subclasses compare equal when their values are equal.
        if (value != (other as? ValueWrapper<*>)?.value) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return value.toString()
    }
}
