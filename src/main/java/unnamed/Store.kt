/*
 * The store DefaultStoreProvider supplies as a new DefaultStore on each call.
 * No file of the tree reads it, so it declares no members.
 */
package unnamed

interface Store

class DefaultStore : Store
