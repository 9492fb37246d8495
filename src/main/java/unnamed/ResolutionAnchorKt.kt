/*
 * Resolves a declaration's anchor through a context-keyed provider, yielding null when no provider
 * answers.
 */
package unnamed

private val resolutionAnchorKey = ContextKey<ResolutionAnchor>("ResolutionAnchorProvider")

val Declaration.resolutionAnchor: Declaration?
    get() {
        val anchorProvider = getCapability(resolutionAnchorKey)
        return anchorProvider?.resolve(this)
    }
