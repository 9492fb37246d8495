/*
 * Stand-in for the descriptor interfaces of Kotlin reflection (internal to kotlin-reflect) that the
 * library pieces in `unnamed` name, with only the members they call, plus the visibility table, the
 * JVM descriptor renderer and the lookup position they use.
 */
package unnamed

/** A class as the descriptor layer sees it; [ClassDescriptorKind] is its kind in serialized metadata. */
interface ClassDescriptor {
    enum class ClassDescriptorKind { CLASS, INTERFACE, ENUM_CLASS, ENUM_ENTRY, ANNOTATION_CLASS, OBJECT, COMPANION_OBJECT }
}

/** A type of the descriptor layer. */
interface KotlinType

/** The built-in types of a module. */
interface KotlinBuiltIns {
    val unitType: KotlinType
    val booleanType: KotlinType
    val intType: KotlinType
}

/** A member that can override and be overridden. */
interface CallableMemberDescriptor {
    fun setOverriddenDescriptors(overriddenDescriptors: Collection<CallableMemberDescriptor>)

    fun getOverriddenMembers(): Collection<@JvmWildcard CallableMemberDescriptor>
}

/** A callable declared in a Java class. */
interface CallableDescriptor {
    val containingDeclaration: ClassReference
}

/** A Java class as reflection reads it. */
interface ClassReference {
    val fqName: FqName?
    val isInterface: Boolean
}

/** A Java type of a class, with the classifier it names. */
interface ClassType : TypeAnnotated {
    val classifier: Any?
}

/** The receiver (dispatch or extension) of a callable. */
interface ReceiverParameterDescriptor

interface ValueParameterDescriptor {
    val type: TypeAnnotated
}

/** A function: its name, parameters, return type and the built-ins of its module. */
interface FunctionDescriptor : CallableDescriptor {
    val name: Name
    val valueParameters: List<ValueParameterDescriptor>
    val returnType: KotlinType?
    val builtIns: KotlinBuiltIns
}

/** A way to resolve one kind of function: [matches] tells whether it applies. */
interface FunctionResolverItem {
    fun matches(functionDescriptor: FunctionDescriptor): Boolean

    fun resolve(functionDescriptor: FunctionDescriptor): ResolvedFunction
}

/** The outcome of resolving a function; [UNRESOLVED] when no resolver applied. */
open class ResolvedFunction(val description: String) {
    override fun toString(): String = description

    companion object {
        @JvmField
        val UNRESOLVED = ResolvedFunction("unresolved")
    }
}

/** Something that can complete; [Completable2] tells whether it has. */
interface Completable

/** An element that an annotation argument or a declaration part is named by. */
interface Component {
    val name: Name?
}

/** An element of Java code that annotations can be read from. */
interface TypeAnnotated

interface TypeParameterDescriptor

interface JavaTypeParameter

/** Annotations of a declaration or type. */
interface Annotations : Iterable<AnnotationDescriptor> {
    fun isEmpty(): Boolean

    fun findAnnotation(fqName: FqName): AnnotationDescriptor? = firstOrNull { it.fqName == fqName }
}

/** An annotation, named by the class it instantiates. */
interface AnnotationDescriptor {
    val fqName: FqName?
}

/** Stands for an annotation that was asked for and is there; only its presence matters. */
class MatchedAnnotation private constructor() : AnnotationDescriptor {
    override val fqName: FqName?
        get() = throw UnsupportedOperationException("only the presence of this annotation matters")

    companion object {
        @JvmField
        val INSTANCE = MatchedAnnotation()
    }
}

interface VariableDescriptor

interface ClassifierDescriptor

interface ClassifierDescriptor2

/** A type argument: a type with its projection. */
interface TypeProjection2

/** Where a declaration was read from: its file and, for Java code, its element. */
interface SourceElement {
    fun getContainingFile(): SourceFile

    fun getJavaElement(): JavaElement
}

interface SourceFile {
    companion object {
        /** The file of an element that has none. */
        @JvmField
        val EMPTY: SourceFile = object : SourceFile {
            override fun toString(): String = "NO_SOURCE_FILE"
        }
    }
}

/** An element of Java code. */
interface JavaElement

interface SourceElementFactory {
    fun createSourceElement(javaElement: TypeAnnotated): SourceElement
}

/** A class as serialized in Kotlin metadata. */
interface ClassProto

/** A parameter of a method signature. */
interface ParameterInfo

/** Maps classes to their JVM internal names and signatures. */
interface JvmTypeMapper {
    fun computeInternalName(classDescriptor: ClassDescriptor): String

    fun mapSignature(internalName: String, jvmDescriptor: String): String
}

/** A version requirement of a declaration in serialized metadata. */
interface Requirement

/** The table of version requirements of serialized metadata. */
class RequirementTable(val requirementList: List<Requirement>) {
    val requirementCount: Int get() = requirementList.size
}

/** A line and column in a source file. */
data class SourcePosition(val line: Int, val column: Int)

/** The visibilities that rank against each other: private below internal and protected, below public. */
object Visibilities {
    object Private : Visibility("private", false)
    object Internal : Visibility("internal", true)
    object Protected : Visibility("protected", true)
    object Public : Visibility("public", true)

    internal val ORDERED: Map<Visibility, Int> = mapOf(Private to 0, Internal to 1, Protected to 1, Public to 2)

    fun isPrivate(visibility: Visibility): Boolean = visibility === Private
}

object VisibilityComparison {
    /**
     * Negative when [first] is less visible than [second], positive when more, 0 for the same one;
     * null when they don't rank against each other (internal and protected, or one outside the table).
     */
    fun compare(first: Visibility, second: Visibility): Int? {
        if (first === second) return 0
        val a = Visibilities.ORDERED[first] ?: return null
        val b = Visibilities.ORDERED[second] ?: return null
        return if (a == b) null else a - b
    }
}

/** Writes a JVM type as a field descriptor: `I`, `Ljava/lang/String;`, `[[J`. */
object DescriptorRenderer {
    fun render(type: JvmType): String = when (type) {
        is JvmType.PrimitiveType -> type.type?.desc?.toString() ?: "V"
        is JvmType.ObjectType -> "L" + type.internalName + ";"
        is JvmType.ArrayType -> "[" + render(type.elementType)
    }
}
