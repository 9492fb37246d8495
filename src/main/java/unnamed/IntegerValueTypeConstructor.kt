/*
 * A type constructor for an integer literal value. It has no type parameters, cannot be written in
 * source, has no declaration, and refines to itself. Its value, module (for the builtins) and
 * supertypes are given when it is built.
 */
package unnamed

class IntegerValueTypeConstructor(
    private val value: Long,
    private val module: Declaration,
    private val supertypes: ArrayList<AbstractKotlinType>
) : TypeConstructor {

    override fun getParameters(): List<TypeParameterDescriptor> = emptyList()

    override fun getSupertypes(): Collection<AbstractKotlinType> = supertypes

    override fun isDenotable(): Boolean = false

    override fun getDeclarationDescriptor(): Nothing? = null

    override fun getBuiltIns(): KotlinBuiltIns = module.getOriginal()

    override fun toString() = "IntegerValueType($value)"

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeConstructor = this
}
