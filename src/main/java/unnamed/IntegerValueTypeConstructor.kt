/*
 * A type constructor for an integer literal value. It has no type parameters, cannot be written in
 * source, has no declaration, and refines to itself. Its supertypes and builtins are read from
 * lateinit fields.
 */
package unnamed

class IntegerValueTypeConstructor : TypeConstructor {

    private var value: Long = 0

    private lateinit var module: Declaration

    private lateinit var supertypes: ArrayList<AbstractKotlinType>

    override fun getParameters(): List<TypeParameterDescriptor> = emptyList()

    override fun getSupertypes(): Collection<AbstractKotlinType> = supertypes

    override fun isDenotable(): Boolean = false

    override fun getDeclarationDescriptor(): Nothing? = null

    override fun getBuiltIns(): KotlinBuiltIns = module.original

    override fun toString() = "IntegerValueType($value)"

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeConstructor = this
}
