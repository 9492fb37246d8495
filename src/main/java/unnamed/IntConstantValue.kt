/*
 * Wraps an Int constant and reports its type as the module's built-in int type.
 */
package unnamed

class IntConstantValue(value: Int) : ConstantValue2<Int>(value) {
override fun getType(module: ModuleDescriptor2) = module.builtIns.intType

}
