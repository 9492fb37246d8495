/*
 * Wraps a boolean constant and resolves its type to the module's built-in boolean type.
 */
package unnamed

class BooleanConstantValue(value: Boolean) : ValueWrapper<Boolean>(value) {
    override fun process(module: ModuleDescriptor) = module.builtIns.booleanType
}
