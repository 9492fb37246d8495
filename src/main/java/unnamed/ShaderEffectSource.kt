/*
 * The source of an effect the editor applies while it is held on the timeline from its effects
 * panel (the time effects): EditorFragment hands only these to the view model.
 */
package unnamed

interface ShaderEffectSource : Identifiable
