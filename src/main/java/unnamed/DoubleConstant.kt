/*
 * Wraps a Double constant typed as the module's builtin double type.
 */
package unnamed

class DoubleConstant(value: Double) : ValueWrapper<Double>(value) {
    override fun process(module: ModuleDescriptor): KotlinType = module.builtIns.doubleType

    override fun toString(): String = value.toString() + ".toDouble()"
}
