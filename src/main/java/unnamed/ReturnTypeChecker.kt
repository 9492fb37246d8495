/*
 * Reports whether a function's return type equals a chosen built-in type. Each subclass picks that
 * type through a provider applied to the descriptor's own built-ins. The three objects cover Unit,
 * Boolean and Int.
 */
package unnamed

sealed class ReturnTypeChecker(
    private val typeName: String,
    private val module: KotlinBuiltIns.() -> KotlinType
) : unnamed.DescriptionProvider {
    override val description: String = "must return $typeName"

    override fun isExcluded(functionDescriptor: FunctionDescriptor): Boolean {
        val returnType = functionDescriptor.returnType
        // The provider runs as an extension on the function's built-ins.
        val type = functionDescriptor.builtIns.module()
        // A match yields true, which marks the function excluded.
        return returnType == type
    }

    object UnitReturnChecker : ReturnTypeChecker("Unit", UnitTypeProvider)

    object BooleanReturnChecker : ReturnTypeChecker("Boolean", BooleanTypeProvider)

    object IntReturnChecker : ReturnTypeChecker("Int", IntTypeProvider)
}
