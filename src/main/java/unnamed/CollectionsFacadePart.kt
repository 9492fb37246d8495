/*
 * Open internal subclass that adds no members to CollectionsFacadeBase.
 */
package unnamed

internal open class CollectionsFacadePart : CollectionsFacadeBase()
