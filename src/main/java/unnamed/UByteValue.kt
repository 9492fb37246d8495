/*
 * Holds a byte constant typed as UByte when the module has that class, and as an error type
 * otherwise.
 */
package unnamed

class UByteValue(value: Byte) : ConstantValue<Byte>(value) {
    override fun getType(module: Declaration): AbstractKotlinType {
        val ubyte: ClassDescriptor? = ClassFinder.findClass(module, StandardNames.FqNames.uByte)
        return ubyte?.defaultType ?: ErrorTypes.createErrorType("Unsigned type UByte not found")
    }

    override fun toString() = "$value.toUByte()"
}
