/*
 * Returns the Boolean type from the given built-ins, used by BooleanReturnChecker.
 */
package unnamed

internal object BooleanTypeProvider : (KotlinBuiltIns) -> KotlinType {
    override fun invoke(builtIns: KotlinBuiltIns): KotlinType = builtIns.booleanType
}
