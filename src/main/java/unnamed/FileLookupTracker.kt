/*
 * A contract for recording a name lookup with its file, position, scope name and scope kind;
 * NoOpTracker reports itself as disabled and drops every report.
 */
package unnamed

interface FileLookupTracker {
    val isEnabled: Boolean

    fun report(
        filePath: String,
        position: SourcePosition,
        scopeFqName: String,
        scopeKind: DescriptorScope,
        name: String
    )

    object NoOpTracker : FileLookupTracker {
        override val isEnabled: Boolean
            get() = false

        override fun report(
            filePath: String,
            position: SourcePosition,
            scopeFqName: String,
            scopeKind: DescriptorScope,
            name: String
        ) {
            // Do nothing
        }
    }
}
