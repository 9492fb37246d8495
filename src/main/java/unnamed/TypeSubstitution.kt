/*
 * Holds one type alias expansion: the alias, its actual arguments, and a map from the alias's type
 * parameters to those arguments, linked to the enclosing expansion through parent.
 */
package unnamed

class TypeSubstitution private constructor(
    private val parent: TypeSubstitution?,
    val aliasDescriptor: TypeAliasDescriptor,
    val arguments: List<TypeProjection>,
    private val substitutionMap: Map<TypeParameterDescriptor, TypeProjection>
) {
    companion object {
        fun create(
            parent: TypeSubstitution?,
            typeAliasDescriptor: TypeAliasDescriptor,
            arguments: List<TypeProjection>
        ): TypeSubstitution {
            // zip stops at the shorter list, so extra arguments are ignored and parameters without
            // an argument get no entry.
            val substitutionMap =
                typeAliasDescriptor.typeConstructor.parameters.map { it.original }.zip(arguments).toMap()
            return TypeSubstitution(parent, typeAliasDescriptor, arguments, substitutionMap)
        }
    }

    fun getReplacement(constructor: TypeConstructor): TypeProjection? {
        val descriptor = constructor.declarationDescriptor
        return if (descriptor is TypeParameterDescriptor) substitutionMap[descriptor] else null
    }

    /**
     * Walks the parent chain, so an alias expanded at any enclosing level also counts.
     */
    fun containsDescriptor(descriptor: TypeAliasDescriptor): Boolean {
        return this.aliasDescriptor == descriptor
                || parent != null && parent.containsDescriptor(descriptor)
    }
}
