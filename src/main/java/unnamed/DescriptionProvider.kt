/*
 * Supplies a fixed description for function descriptors, returning null for any that isExcluded
 * rejects.
 */
package unnamed

public interface DescriptionProvider {
    public val description: kotlin.String

    public fun describe(functionDescriptor: unnamed.FunctionDescriptor): kotlin.String? = if (isExcluded(functionDescriptor)) {
        null
    }
    else {
        description
    }

    public abstract fun isExcluded(functionDescriptor: unnamed.FunctionDescriptor): kotlin.Boolean
}
