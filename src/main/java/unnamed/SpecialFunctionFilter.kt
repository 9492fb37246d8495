/*
 * Finds, for a callable whose name is in SpecialGenericSignatures.c(), the first overridden member
 * whose computed JVM descriptor is contained in SpecialGenericSignatures.d().
 */
package unnamed

object SpecialFunctionFilter : SpecialGenericSignatures() {
    private fun checkDescriptor(td: CallableMemberDescriptor): Boolean =
        computeJvmDescriptor(td) in SpecialGenericSignatures.d()

    @JvmStatic
    fun getOverriddenBuiltin(functionDescriptor: FunctionDescriptor): FunctionDescriptor? {
        // Names outside that set return null before any override search runs.
        if (!functionDescriptor.name.isSpecialName()) return null
        return functionDescriptor.firstOverridden {
            checkDescriptor(it)
        }
    }

    @JvmStatic
    fun CallableMemberDescriptor.getSpecialSignature(): SpecialGenericSignatures.b? {
        if (name !in SpecialGenericSignatures.c()) return null

        val builtinFunction = firstOverridden {
            // Only function descriptors can match here, while getOverriddenBuiltin tests every
            // overridden member.
            it is FunctionDescriptor && checkDescriptor(it)
        }

        val jvmDescriptor = builtinFunction?.let {
            computeJvmDescriptor(it)
        }

        // The inner return leaves getSpecialSignature with j's result, and a null descriptor (no
        // match) yields null.
        return jvmDescriptor?.let { return SpecialGenericSignatures.j(it) }
    }

    fun Name.isSpecialName(): Boolean = this in SpecialGenericSignatures.c()
}
