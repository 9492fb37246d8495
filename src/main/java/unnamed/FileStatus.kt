/*
 * Three outcomes for a file check: valid, broken, or in an unsupported format.
 */
package unnamed

enum class FileStatus
{
    VALID_FILE,
    BROKEN_FILE,
    UNSUPPORTED_FORMAT
}
