/*
 * Receives analytics entries as a key and a JSON string value. FenriroAnalyticsSender forwards them
 * to the native library; the flow's no-op sink drops them.
 */
package com.fenriro.sdk.core

interface KeyValueSink {
    fun write(key: String, value: String)
}
