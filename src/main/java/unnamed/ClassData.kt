/*
 * Immutable holder pairing a class proto with its resolver, version and source.
 */
package unnamed

data class ClassData(
    val nameResolver: NameResolver,
    val classProto: ClassProto,
    val metadataVersion: Version2,
    val sourceElement: SourceElement
)
