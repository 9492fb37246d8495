/*
 * What the export's track sinks report to (EventDispatcher binds it to each sink); the tree calls
 * none of its members.
 */
package unnamed;

public interface ExportCallback {
}
