/*
 * Declares a mutable set of output settings: filters and annotation options as properties, other
 * switches through setters, and two read-only flags derived from annotationOptions.
 */
package unnamed

/**
 * Holds all the configured serialization options.
 *
 * @property[annotationOptions] Provides additional options for tuning the annotation output.
 */
public interface SerializationOptions {
    public var filters: Set<FqName>
    public var annotationOptions: AnnotationOptions

    public fun setIncludeSourceInfo(includeSourceInfo: Boolean)

    public fun setOmitDefaults(omitDefaults: Boolean)

    public fun setPrettyPrint(prettyPrint: Boolean)

    public fun setVerbose(verbose: Boolean)

    public fun setCollapsed(collapsed: Boolean)

    public fun setIncludeComments(includeComments: Boolean)

    public fun setSortMembers(sortMembers: Boolean)

    public fun setExcludedTypes(excludedTypes: Set<ExcludedType>)

    public fun setRenderer(renderer: RendererKind)

    public fun setSynthesisFilter(synthesisFilter: SynthesisFilter)

    public fun setWriter(writer: OutputWriter)

    /**
     * Computed on each read, so it follows whichever annotationOptions is currently assigned;
     * isIncludingEmptyAnnotationArguments below works the same way.
     */
    public val isIncludingAnnotationArguments: Boolean
        get() = annotationOptions.includeAnnotationArguments

    public val isIncludingEmptyAnnotationArguments: Boolean
        get() = annotationOptions.includeEmptyAnnotationArguments
}
