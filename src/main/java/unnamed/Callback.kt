/*
 * Keeps the camera's recording session for the editor; clearSession drops it when recording ends.
 */
package unnamed

interface Callback {
    fun clearSession()
}
