/*
 * Pairs an actual and an expected version with the file and class concerned.
 */
package unnamed

data class IncompatibleVersionErrorData<T>(
    val actualVersion: T,
    val expectedVersion: T,
    val filePath: String,
    val classId: ClassId
)
