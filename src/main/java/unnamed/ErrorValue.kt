/*
 * Error placeholder whose wrapped value cannot be read, only turned into an error type.
 */
package unnamed

abstract class ErrorValue : ValueWrapper<Unit>(Unit) {

    /**
     * Reading value always throws.
     */
    override val value: Unit
        get() = throw UnsupportedOperationException()

    class ErrorMessage(private val message: String) : ErrorValue() {
        // Converts the stored message into an error type.
        override fun process(module: ModuleDescriptor): KotlinType {
            return ErrorTypes.createErrorType(message)
        }

        override fun toString(): String {
            return message
        }
    }

    companion object {

        fun create(message: String): ErrorValue {
            return ErrorMessage(message)
        }
    }
}
