/*
 * Maps type parameters to type arguments by position. A key type is resolved to its parameter
 * descriptor, and the argument at that descriptor's index is returned. The two arrays are parallel
 * and must have the same length.
 */
package unnamed

internal class IndexedTypeSubstitution constructor(
private val typeParameters: Array<TypeParameterDescriptor2>,
private val typeArguments: Array<TypeProjection2>,
private val approximate: Boolean = false) : TypeSubstitution2() {

    init {
        // This check runs only when JVM assertions are enabled.
        assert(typeParameters.size == typeArguments.size)
    }

    constructor(parameters: List<TypeParameterDescriptor2>, argumentsList: List<TypeProjection2>) : this(
    parameters.toTypedArray(), argumentsList.toTypedArray())

    override fun approximate() = approximate

    override fun get(key: KotlinType2): TypeProjection2? {
        val d = key.constructor.declarationDescriptor as? TypeParameterDescriptor2 ?: return null

        val index = d.index
        // Guards the array access when the index falls outside this substitution.
        if (index >= typeParameters.size) return null

        // Rejects a parameter from another declaration that shares the index. For example, T at
        // index 1 with parameters [A, T] returns typeArguments[1].
        if (typeParameters[index] != d) return null

        return typeArguments[index]
    }

    override fun isEmpty() = typeArguments.isEmpty()

    fun getParameters() = typeParameters

    fun getArguments() = typeArguments
}
