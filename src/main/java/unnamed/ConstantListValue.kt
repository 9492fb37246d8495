/*
 * Wraps a constant list; process computes its type per module and asserts it regular unless error
 * or dynamic.
 */
package unnamed

class ConstantListValue(
	value: List<ValueWrapper<*>>,
	private val computeType: (Declaration) -> AbstractKotlinType,
) : ValueWrapper<List<ValueWrapper<*>>>(value) {

	override fun process(module: Declaration): AbstractKotlinType {
		val type = computeType(module)
		if (!isErrorType(type) && !isDynamicType(type)) {
			assertRegularType(type)
		}
		return type
	}
}
