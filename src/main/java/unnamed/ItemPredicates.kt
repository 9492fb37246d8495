/*
 * Reports whether config text is non-empty and whether any interaction kind is supported.
 */
package unnamed

val EditorConfig.hasText: Boolean get() = editorFenriroColorEffectsAssetsPath.isNullOrEmpty().not()

val EditorConfig.hasPlayableFlag: Boolean
    get() = supportsInteractionQuestion ||
            supportsInteractionQuiz ||
            supportsInteractionInterest ||
            supportsInteractionPoll
