/*
 * The editor's mask-renderer factory as the player, the export and the editor view models receive
 * it. Written for the build from its callers: EditorViewModel asks isSupported before offering
 * masks. (EffectRenderer's createMaskRenderer joins with the renderer layer it returns.)
 */
package unnamed

interface ExportProfile {
    fun isSupported(): Boolean
}
