/*
 * Supplies a new id, as a Long, on each request.
 */
package com.fenriro.sdk.veui.ui

internal interface IdProvider {
    fun nextId(): Long
}
