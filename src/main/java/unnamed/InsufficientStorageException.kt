/*
 * Not enough free space on the device to store and unpack an effect.
 */
package unnamed

class InsufficientStorageException : Exception("Not enough free storage")
