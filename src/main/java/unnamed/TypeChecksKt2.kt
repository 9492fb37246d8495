/*
 * Error-type checks on AbstractKotlinType; the second delegates entirely to TypeUtils.
 */
package unnamed

fun AbstractKotlinType.isErrorType(): Boolean {
    val memberScope = memberScope
    return memberScope is ErrorType || (memberScope is FlexibleType && memberScope.delegate is ErrorType)
}

fun AbstractKotlinType.containsErrorType(): Boolean = TypeUtils.containsErrorType(this)
