/*
 * Holds a session opener built from the storage, and only this class can replace it.
 */
package unnamed

class SessionController(private val sessionHelper: ExportStorage) {

    var session: EffectCallback = DefaultEffectOpener(sessionHelper)
        private set

}
