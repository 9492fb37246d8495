/*
 * A member scope that adds no companion object and no extra functions, and that resolves each Java
 * method signature from its declared parts unchanged.
 */
package unnamed

abstract class EmptyLazyMemberScope(c: JavaResolverContext) : LazyJavaMemberScope(c) {

    override fun getCompanionObjectDescriptor(): CompanionObjectDescriptor? {
        return null
    }

    override fun generateNonDeclaredFunctions(
        name: Name, result: MutableCollection<DeclarationDescriptorNonRoot>,
    ) {

    }

    override fun resolveMethodSignature(
        method: AsJavaMethod,
        methodTypeParameters: List<TypeParameterDescriptor>,
        returnType: AbstractKotlinType,
        valueParameters: List<ValueParameterDescriptor>,
    ): LazyJavaMemberScope.MethodSignatureData {
        // The declared return type, parameters and type parameters pass straight through, with
        // null, false and an empty list for the other fields.
        return LazyJavaMemberScope.MethodSignatureData(
            returnType,
            null,
            valueParameters,
            methodTypeParameters,
            false,
            emptyList()
        )
    }

}
