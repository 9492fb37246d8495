/*
 * Supplies string metadata for a named event and an optional ResultCallback.
 */
package com.fenriro.sdk.core

interface MetadataProvider {

    fun getMetadata(eventName: String) : HashMap<String, String>

    fun getCallback() : ResultCallback?

}
