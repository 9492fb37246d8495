/*
 * Checked exception that wraps any failure raised while the player is initialized, keeping it as
 * the cause.
 */
package com.fenriro.sdk.ve.player

internal class PlayerException(cause: Throwable) : Exception(cause)
