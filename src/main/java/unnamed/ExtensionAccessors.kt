/*
 * Extension getters that return null instead of a value when the extension is absent or the index
 * is out of range.
 */
package unnamed

import unnamed.GeneratedMessageLite.ExtendableMessage
import unnamed.GeneratedMessageLite.Extension

fun <MessageType : ExtendableMessage<MessageType>, T> ExtendableMessage<MessageType>.getExtensionOrNull(
    extension: Extension<MessageType, T>
): T? {
    // Presence is checked first, so getExtension runs only when the extension is set.
    return if (hasExtension(extension)) getExtension(extension) else null
}

fun <MessageType : ExtendableMessage<MessageType>, T> ExtendableMessage<MessageType>.getRepeatedExtensionOrNull(
    extension: Extension<MessageType, List<T>>,
    index: Int
): T? {
    // With a count of 2, index 1 returns the second element, while index 2 returns null.
    return if (index < getExtensionCount(extension)) getExtension(extension, index) else null
}
