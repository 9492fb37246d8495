/*
 * Receives a string map of results together with a width and height.
 */
package com.fenriro.sdk.core

interface ResultCallback {

    fun onResult(values: HashMap<String, String>, width: Int, height: Int)

}
