/*
 * Error-type checks on AbstractKotlinType; the second delegates entirely to TypeUtils.
 */
package unnamed

fun AbstractKotlinType.isErrorType(): Boolean {
    val type = this
    return type is ErrorType || (type is FlexibleType && type.delegate is ErrorType)
}

fun AbstractKotlinType.containsErrorType(): Boolean = TypeUtils.containsErrorType(this)
