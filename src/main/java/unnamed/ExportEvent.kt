/*
 * Marker of the editor's analytics events (editor flow, export outcome) that ProgressModule hands
 * to the analytics reporter.
 */
package unnamed

interface ExportEvent
