/*
 * Builds a signature string from the class's computed internal name plus the descriptor.
 */
package unnamed

fun JvmTypeMapper.mapJvmSignature(classDescriptor: ClassDescriptor, jvmDescriptor: String): String {
    return mapSignature(computeInternalName(classDescriptor), jvmDescriptor)
}
