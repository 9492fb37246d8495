/*
 * Returns the Int type from the given built-ins, used by IntReturnChecker.
 */
package unnamed

internal object IntTypeProvider : (KotlinBuiltIns) -> KotlinType {
    override fun invoke(builtIns: KotlinBuiltIns): KotlinType = builtIns.intType
}
