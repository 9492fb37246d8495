/*
 * Lists the editor tools that apply to an object effect type.
 */
package unnamed

interface EditorToolProvider {
    fun provideTools(effectType: Class<out ObjectEffect>): List<EditorTool>
}
