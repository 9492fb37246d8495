/*
 * Pairs a result of any type with annotations, which may be null.
 */
package unnamed

internal data class EnhancementResult<T>(val result: T, val enhancementAnnotations: Annotations?)
