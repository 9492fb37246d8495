/*
 * A SeekMap that also reports a duration and a seek offset for a time. It includes a fixed
 * implementation for streams that cannot be sought.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * A {@link SeekMap} with two additional long-valued queries.
 */
interface TimedSeekMap extends SeekMap {

  /**
   * A {@link TimedSeekMap} for streams that cannot be sought.
   */
  class UnseekableSeekMap extends SeekMap.Unseekable implements TimedSeekMap {

    public UnseekableSeekMap() {
      super(-9223372036854775807L);
    }

    @Override
    public long getDurationUs() {
      return -1L;
    }

    @Override
    public long getSeekOffset(long timeUs) {
      // Any requested time gives offset 0.
      return 0;
    }

  }

  long getDurationUs();

  long getSeekOffset(long timeUs);

}
