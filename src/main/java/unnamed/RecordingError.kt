/*
 * Why a recording or an import cannot start: no time left under the maximum, or no storage space.
 */
package unnamed

enum class RecordingError {
    NO_TIME,
    NO_SPACE
}
