/*
 * Holds a Long constant typed as the built-in long; 5 prints as "5.toLong()".
 */
package unnamed

class LongValue(value: Long) : ConstantValue<Long>(value) {
    override fun getType(module: ModuleDescriptor): KotlinType = module.builtIns.longType
    override fun toString(): String = value.toString() + ".toLong()"
}
