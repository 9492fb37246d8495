/*
 * Wraps a member key string whose equality and hash depend only on that string, while the
 * factories decide its shape.
 */
package unnamed

class MemberSignature private constructor(val signature: String) {
    companion object {
        /**
         * Joins with '#': name "foo" and desc "()V" give "foo#()V", which never equals the raw
         * form "foo()V".
         */
        fun fromNameAndDesc(name: String, desc: String): MemberSignature =
            MemberSignature("$name#$desc")

        /**
         * Property signatures take the raw concatenated form, and method signatures take the
         * '#'-joined form.
         */
        fun fromSignature(signature: JvmSignature): MemberSignature = when(signature) {
            is JvmSignature.PropertySignature -> fromRawNameAndDesc(
                signature.name,
                signature.desc
            )
            is JvmSignature.MethodSignature -> MemberSignature.fromNameAndDesc(
                signature.name,
                signature.desc
            )
        }

        /**
         * Resolves both string table indices through nameResolver and builds the raw form.
         */
        fun fromProto(nameResolver: NameResolver, signature: SignatureProtos.MemberMessage): MemberSignature {
            val name = nameResolver.getString(signature.name)
            val desc = nameResolver.getString(signature.desc)
            return MemberSignature.fromRawNameAndDesc(name, desc)
        }


        fun fromRawNameAndDesc(name: String, desc: String): MemberSignature =
            MemberSignature("$name$desc")

        fun withIndex(signature: MemberSignature, index: Int): MemberSignature =
            MemberSignature("${signature.signature}@$index")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberSignature) return false
        if (signature != other.signature) {
            return false
        }

        return true
    }

    override fun hashCode(): Int = signature.hashCode()

    override fun toString(): String = "MemberSignature(signature=$signature)"
}
