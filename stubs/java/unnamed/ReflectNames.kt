/*
 * Stand-in for the name vocabulary of Kotlin reflection's descriptor layer (its own copies are internal
 * to kotlin-reflect): a simple Name, a dotted FqName and a ClassId of package plus relative class name,
 * with the members the library pieces in `unnamed` call.
 */
package unnamed

/** A simple name; a special name is written in angle brackets, such as `<init>`. */
class Name private constructor(private val name: String, val isSpecial: Boolean) {
    fun asString(): String = name

    /** The plain identifier; a special name has none. */
    val identifier: String
        get() {
            check(!isSpecial) { "not an identifier: $name" }
            return name
        }

    override fun equals(other: Any?): Boolean =
        this === other || other is Name && isSpecial == other.isSpecial && name == other.name

    override fun hashCode(): Int = 31 * name.hashCode() + if (isSpecial) 1 else 0

    override fun toString(): String = name

    companion object {
        @JvmStatic
        fun identifier(name: String): Name = Name(name, false)

        @JvmStatic
        fun isValidIdentifier(name: String): Boolean =
            name.isNotEmpty() && !name.startsWith("<") && name.none { it == '.' || it == '/' || it == '\\' }

        @JvmStatic
        fun special(name: String): Name {
            require(name.startsWith("<")) { "special name must start with '<': $name" }
            return Name(name, true)
        }

        @JvmStatic
        fun guessByFirstCharacter(name: String): Name = if (name.startsWith("<")) special(name) else identifier(name)
    }
}

/** A dotted qualified name such as `kotlin.collections`; the root is the empty name. */
class FqName(private val fqName: String) {
    fun asString(): String = fqName

    val isRoot: Boolean get() = fqName.isEmpty()

    fun parent(): FqName {
        check(!isRoot) { "root has no parent" }
        val dot = fqName.lastIndexOf('.')
        return if (dot < 0) ROOT else FqName(fqName.substring(0, dot))
    }

    /** True when [packageName] is this name or one of its parents, segment by segment. */
    fun isSubpackageOf(packageName: FqName): Boolean {
        if (packageName.isRoot) return true
        return fqName == packageName.fqName ||
            fqName.startsWith(packageName.fqName) && fqName[packageName.fqName.length] == '.'
    }

    override fun equals(other: Any?): Boolean = this === other || other is FqName && fqName == other.fqName

    override fun hashCode(): Int = fqName.hashCode()

    override fun toString(): String = if (isRoot) "<root>" else fqName

    companion object {
        @JvmField
        val ROOT = FqName("")
    }
}

/** A class named by its package and its dotted name inside the package, e.g. `kotlin/Map.Entry`. */
class ClassId(val packageFqName: FqName, val relativeClassName: FqName, val isLocal: Boolean) {
    /** Package segments joined by '/', then the relative name; a local class is wrapped in back quotes. */
    fun asString(): String {
        val s = if (packageFqName.isRoot) relativeClassName.asString()
        else packageFqName.asString().replace('.', '/') + "/" + relativeClassName.asString()
        return if (isLocal) "`$s`" else s
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is ClassId && packageFqName == other.packageFqName &&
            relativeClassName == other.relativeClassName && isLocal == other.isLocal

    override fun hashCode(): Int = (packageFqName.hashCode() * 31 + relativeClassName.hashCode()) * 31 + isLocal.hashCode()

    override fun toString(): String = if (packageFqName.isRoot) "/" + asString() else asString()

    companion object {
        /** Reads the form written by [asString]: `pkg/sub/Outer.Inner`. */
        @JvmStatic
        @JvmOverloads
        fun fromString(string: String, isLocal: Boolean = false): ClassId {
            val slash = string.lastIndexOf('/')
            val packageName = if (slash < 0) "" else string.substring(0, slash).replace('/', '.')
            val className = string.substring(slash + 1)
            return ClassId(FqName(packageName), FqName(className), isLocal)
        }
    }
}

/** Resolves the string table indexes of serialized Kotlin metadata to strings and class names. */
interface NameResolver {
    fun getString(index: Int): String

    fun getQualifiedClassName(index: Int): String

    fun isLocalClassName(index: Int): Boolean
}

/** The JVM signature messages of serialized metadata: a member as string-table indexes of name and descriptor. */
object SignatureProtos {
    class MemberMessage(val name: Int, val desc: Int)
}
