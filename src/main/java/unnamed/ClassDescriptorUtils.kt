/*
 * Both helpers cast getMemberScope() to CompanionObjectType; other scopes or non-companions give
 * null or false.
 */
package unnamed

fun AbstractKotlinType.findCompanionObject(): CompanionObjectType? {
    return (getMemberScope() as? CompanionObjectType)?.takeIf { it.isCompanion() }
}

fun AbstractKotlinType.hasCompanionObject(): Boolean {
    return (getMemberScope() as? CompanionObjectType)?.isCompanion() ?: false
}
