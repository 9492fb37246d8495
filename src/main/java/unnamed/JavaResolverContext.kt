/*
 * Gathers the components and type-parameter resolver, reads defaultTypeQualifiers lazily on first
 * access, and forwards module and typeSystem to components.
 */
package unnamed

class JavaResolverContext(
    val components: JavaComponents,
    val typeParameterResolver: JavaTypeParameterResolver,
    val delegateForDefaultTypeQualifiers: Lazy<QualifierDefaults?>,
) {
    val defaultTypeQualifiers: QualifierDefaults? by delegateForDefaultTypeQualifiers

    val module: ModuleDescriptor
        get() = components.module

    val typeSystem: StorageManager
        get() = components.storageManager

    /**
     * Declared last, so the other fields are already set when this is handed to JavaTypeScopes.
     */
    val typeScopes: JavaTypeScopes = JavaTypeScopes(this, typeParameterResolver)
}
