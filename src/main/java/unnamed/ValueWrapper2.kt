/*
 * Value holder that keeps one non-null value privately and adds no members.
 */
package unnamed

public class ValueWrapper2(private val value: Any) : ValueHolder()
