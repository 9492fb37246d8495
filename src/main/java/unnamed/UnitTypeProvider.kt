/*
 * Returns the Unit type from the given built-ins, used by UnitReturnChecker.
 */
package unnamed

internal object UnitTypeProvider : (KotlinBuiltIns) -> KotlinType {
    override fun invoke(builtIns: KotlinBuiltIns): KotlinType = builtIns.unitType
}
