/*
 * Reads what the music editor needs of an audio file: its PCM samples (reduced for a waveform when
 * reduce is set) and its duration in milliseconds.
 */
package unnamed

import android.net.Uri

interface MusicDataExtractor {

    suspend fun extractRawData(uri: Uri, reduce: Boolean): PcmSamples

    suspend fun extractDurationMs(uri: Uri): Long
}
