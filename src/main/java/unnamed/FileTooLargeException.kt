/*
 * The trimmed result would not fit in the session storage (ExportStorage.hasEnoughSpace refused).
 */
package unnamed

class FileTooLargeException : Exception()
