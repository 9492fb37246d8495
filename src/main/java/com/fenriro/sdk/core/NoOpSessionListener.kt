/*
 * Implements Releasable with a release that does nothing.
 */
package com.fenriro.sdk.core

class NoOpSessionListener : Releasable {
    override fun release() {
        // nop
    }
}
