/*
 * Wraps a Byte constant typed as the module's built-in byte type.
 */
package unnamed

class ByteConstant(value: Byte) : ConstantValue<Byte>(value) {
    override fun getType(module: ModuleDescriptor) = module.builtIns.byteType
    override fun toString() = "$value.toByte()"
}
