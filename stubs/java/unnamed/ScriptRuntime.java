/*
 * Library internal of Play services measurement (the host of its embedded script runtime), written from
 * GetVersionFunction, which only takes it as its constructor argument.
 */
package unnamed;

final class ScriptRuntime {
}
