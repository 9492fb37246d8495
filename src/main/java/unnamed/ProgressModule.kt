/*
 * The SDK's analytics hand-over: events are dispatched here and go to the reporter the licence
 * check registered (none: they are dropped).
 */
package unnamed

object ProgressModule {

    interface ProgressBuilder {
        fun report(event: ExportEvent)
    }

    @Volatile
    private var reporter: ProgressBuilder? = null

    fun setAnalyticsReporter(reporter: ProgressBuilder) {
        this.reporter = reporter
    }

    fun dispatch(event: ExportEvent) {
        reporter?.report(event)
    }
}
