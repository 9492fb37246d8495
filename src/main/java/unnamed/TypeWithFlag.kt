/*
 * Pairs a KotlinType with a boolean flag and carries no behaviour.
 */
package unnamed

class TypeWithFlag(val type: KotlinType, val flag: Boolean)
