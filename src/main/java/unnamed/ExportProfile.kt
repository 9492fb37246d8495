/*
 * The editor's mask-renderer factory as the player, the export and the editor view models receive
 * it. Written for the build from its callers: EditorViewModel asks isSupported before offering
 * masks; EffectRenderer has it make the renderer that draws a mask effect over the video.
 */
package unnamed

interface ExportProfile {
    fun isSupported(): Boolean

    fun createRenderer(width: Int, height: Int, orientation: Int, consistencyMode: com.fenriro.sdk.core.params.CameraParams): VideoRenderer
}
