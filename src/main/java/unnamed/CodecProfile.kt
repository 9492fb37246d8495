/*
 * Enumerates three codec profile choices: HEVC, AVC_PROFILES and BASELINE.
 */
package unnamed

enum class CodecProfile { HEVC, AVC_PROFILES, BASELINE }
