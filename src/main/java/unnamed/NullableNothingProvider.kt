/*
 * Holds null and yields the module's built-in nullable Nothing type.
 */
package unnamed

class NullableNothingProvider : ValueWrapper<Void?>(null) {

    override fun process(module: Declaration): KotlinType = module.builtIns.nullableNothingType
}
