/*
 * Holds a Long constant that is shown as a ULong and typed through the module's ULong class.
 */
package unnamed

internal class ULongValue(value: Long) : ConstantValue<Long>(value) {
    override fun getType(module: Declaration): AbstractKotlinType {
        val classDescriptor = ClassFinder.findClass(module, StandardNames.FqNames.uLong)
        // If the ULong class cannot be found, the result is an error type rather than null.
        return classDescriptor?.getDefaultType() ?: ErrorTypes.createErrorType("Unsigned type ULong not found")
    }

    override fun toString(): String = "$value.toULong()"
}
