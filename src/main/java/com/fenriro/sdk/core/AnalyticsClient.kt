/*
 * Where the SDK's usage analytics go: one event, by key, with its parameters as a JSON text.
 * FenriroAnalyticsSender implements it on the licence library's event sender.
 */
package com.fenriro.sdk.core

interface AnalyticsClient {
    fun sendEvent(key: String, value: String)
}
