/*
 * The SessionTask TaskFactory builds around the SessionCallback bound by TaskRunnerProvider.
 */
package unnamed

internal class DefaultSessionTask(override val callback: SessionCallback) : SessionTask
