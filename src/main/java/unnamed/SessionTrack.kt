/*
 * Declaration contract exposing source, declared class, type parameters, visibility and kind.
 */
package unnamed

public interface SessionTrack: DeclarationDescriptor, TypeDeclaration {
    public val source: SourceElement

    /**
     * Default builds supertypes from source, visibility and type parameters; implementers may
     * override.
     */
    public val supertypes: List<TypeProjection>
        get() = TypeProjection.create(

            source,
            visibility,
            typeParameters
        )

    public val declaredClass: TypeList

    public val typeParameters: RequirementList

    public val visibility: NameResolver

    public val kind: ClassKind2

    public enum class CompatibilityLevel {
        COMPATIBLE,

        NEEDS_WRAPPER,

        INCOMPATIBLE
    }
}
