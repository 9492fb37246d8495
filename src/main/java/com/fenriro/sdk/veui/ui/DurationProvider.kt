/*
 * Supplies a single duration, as a Long, on request.
 */
package com.fenriro.sdk.veui.ui

internal interface DurationProvider {
    fun getDuration(): Long
}
