/*
 * A trim failed because the media cannot be processed; VideoErrorObserver shows the unsupported
 * media message.
 */
package unnamed

class UnsupportedMediaException : Exception()
