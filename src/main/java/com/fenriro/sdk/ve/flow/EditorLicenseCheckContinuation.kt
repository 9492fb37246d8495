/*
 * Applies the EditorLicense by attaching a ProgressModule analytics reporter built on the scope's
 * AnalyticsClient, if the license allows it.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.AnalyticsClient
import com.fenriro.sdk.token.storage.license.EditorLicense
import unnamed.FenriroAnalyticsReporter
import unnamed.EditorEvent
import unnamed.ProgressModule
import org.koin.core.scope.Scope

/**
 * Registers the analytics reporter when the license allows it, then sends an empty editor event.
 */
internal suspend fun checkEditorLicense(
    license: EditorLicense,
    scope: Scope,
) {
    if (license.collectAnalytics) {
        ProgressModule.setAnalyticsReporter(
            FenriroAnalyticsReporter(scope.get<AnalyticsClient>())
        )
    }
    // The event is sent on both branches, including when no reporter was set here.
    ProgressModule.dispatch(EditorEvent.EmptyEvent)
}
