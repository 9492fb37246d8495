/*
 * Declares a single release() method for objects that can be released.
 */
package com.fenriro.sdk.core

interface Releasable {

    fun release()

}
