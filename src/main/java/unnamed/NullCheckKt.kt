/*
 * True when the MemberDescriptor's source is null. No other property is checked.
 */
package unnamed

fun MemberDescriptor.isSourceNull() = source == null
