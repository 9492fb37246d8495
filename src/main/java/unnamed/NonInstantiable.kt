/*
 * Sealed class with no members, so values exist only through its subclasses.
 */
package unnamed

sealed class NonInstantiable
