/*
 * Holds a Short constant typed as UShort, falling back to an error type if the module lacks
 * UShort, and prints as value.toUShort().
 */
package unnamed

class UnsignedShortConstant(value: Short) : ConstantValue<Short>(value) {
    override fun getUnsignedType(module: ModuleDescriptor): KotlinType {
        return findClass(module, StandardNames.FqNames.uShort)?.defaultType
            ?: ErrorTypes.createErrorType("Unsigned type UShort not found")
    }

    override fun toString() = "${value.toInt()}.toUShort()"
}
