/*
 * Wraps a class value and resolves it to its type without using the module.
 */
package unnamed

class ClassLiteralValue(value: KClassValue) : ValueWrapper<KClassValue>(value) {

    override fun process(module: Declaration): SimpleType {
        return value.getType()
    }
}
