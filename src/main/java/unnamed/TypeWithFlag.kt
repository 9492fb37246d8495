/*
 * Pairs a tx5 value with a boolean flag and carries no behaviour.
 */
package unnamed

class TypeWithFlag(val type: tx5, val flag: Boolean)
