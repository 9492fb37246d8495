/*
 * Declares type-system queries over class descriptors and Kotlin types. Implementers must supply
 * supertypes, common supertypes, class names and supertype registration; the other members have
 * defaults.
 */
package unnamed

interface TypeSystemContext<out T> {
    fun getSupertypesOrNull(classDescriptor: ClassDescriptor): T?

    fun getNameOrNull(classDescriptor: ClassDescriptor): String? = null

    fun commonSupertype(types: Collection<KotlinType>): KotlinType

    fun getClassName(classDescriptor: ClassDescriptor): String

    fun lowerBoundOrSelf(kotlinType: KotlinType): KotlinType? = null

    fun isCapturedTypes(): Boolean = true

    fun registerSupertype(kotlinType: KotlinType, classDescriptor: ClassDescriptor)
}
