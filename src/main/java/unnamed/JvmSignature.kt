/*
 * Names a JVM member by name and descriptor in two kinds whose string forms differ: methods join
 * with ':', while properties concatenate directly. toString is final and always returns
 * asString().
 */
package unnamed

sealed class JvmSignature {

    abstract val name: String
    abstract val desc: String

    class MethodSignature constructor(override val name: String, override val desc: String) : JvmSignature() {
        /**
         * rawName and rawDesc return name and desc as they are.
         */
        val rawName: String
            get() = name
        val rawDesc: String
            get() = desc

        override fun asString(): String = "$name:$desc"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Equality needs the same subclass, so a method and a property with equal name and
            // desc compare unequal even though their hash codes match.
            if (other !is MethodSignature) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        override fun hashCode(): Int = 31 * name.hashCode() + desc.hashCode()
    }

    class PropertySignature(override val name: String, override val desc: String) : JvmSignature() {
        override fun asString(): String = "$name$desc"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PropertySignature) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        override fun hashCode(): Int = 31 * name.hashCode() + desc.hashCode()
    }

    abstract fun asString(): String

    final override fun toString(): String = asString()
}
