/*
 * Binary-searches Ogg media by granule position. The outer class passes the stream's sample count,
 * byte range, approximate bytes per frame and a search range of at least 6 bytes to
 * BinarySearchSeeker. GranuleSeeker, the per-step probe, reads the granule of the page at the
 * current input position and of the following page, then reports whether the target lies between
 * them, after them or before them.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;

import java.io.IOException;

/**
 * A {@link BinarySearchSeeker} that finds positions by checking headers described by a
 * {@link FlacStreamMetadata}.
 */
final class OggSeekMap extends BinarySearchSeeker {

  /**
   * Constructs the seeker.
   *
   * @param streamReader The {@link FlacStreamMetadata} of this input stream.
   * @param streamNumber The number passed on to every header check.
   * @param dataStartPosition Position in bytes of the start of the media data.
   * @param dataEndPosition Position in bytes of the end of the media data.
   */
  public OggSeekMap(
      FlacStreamMetadata streamReader,
      int streamNumber,
      long dataStartPosition,
      long dataEndPosition) {
    super(
        streamReader::getSampleNumber,
        new GranuleSeeker(streamReader, streamNumber),
        streamReader.getDurationUs(),
        0,
        streamReader.totalSamples,
        dataStartPosition,
        dataEndPosition,
        streamReader.getApproxBytesPerFrame(),
        Math.max(6, streamReader.minFrameSize));
  }

  private static final class GranuleSeeker implements BinarySearchSeeker.TimestampSeeker {

    private final FlacStreamMetadata oggStream;
    private final int streamNumber;
    private final FlacFrameReader.SampleNumberHolder pageHeader;

    private GranuleSeeker(
        FlacStreamMetadata oggStream, int streamNumber) {
      this.oggStream = oggStream;
      this.streamNumber = streamNumber;
      pageHeader = new FlacFrameReader.SampleNumberHolder();
    }

    /**
     * Skips one byte at a time until checkAndReadPage accepts a header, then returns that page's
     * granule. If no header appears before the last 6 bytes, it skips to the end and returns
     * totalSamples.
     */
    private long findPageGranule(ExtractorInput input) throws IOException {
      // Advance one byte at a time until a header is found or the end of input is near.
      while (input.getPeekPosition() < input.getLength() - 6
          && !FlacFrameReader.checkFrameHeaderFromPeek(input, oggStream, streamNumber, pageHeader)) {
        input.skipFully(1);
      }
      if (input.getPeekPosition() < input.getLength() - 6) {
        return pageHeader.sampleNumber;
      } else {
        // No header found before the end of input: skip to the end.
        input.skipFully((int) (input.getLength() - input.getPeekPosition()));
        return oggStream.totalSamples;
      }
    }

    @Override
    public void onSeekFinished() {
      BinarySearchSeeker.TimestampSeeker.super.onSeekFinished();
    }

    @Override
    public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetGranule)
        throws IOException {
      long startPGP = input.getPosition();
      long granule = findPageGranule(input);
      long currentGranule = granule;
      long pos = input.getPeekPosition();
      // Skipping at least 6 bytes keeps the next scan from matching the same header again.
      input.skipFully(Math.max(6, oggStream.minFrameSize));

      long nextGranule = findPageGranule(input);
      long nextPGP = input.getPeekPosition();
      // With granules 1000 and 2000, a target of 1500 is found at pos, 2500 is underestimated from
      // nextPGP, and 500 is overestimated from startPGP.
      if (currentGranule <= targetGranule && nextGranule > targetGranule) {
        return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(pos);
      }
      if (nextGranule <= targetGranule) {
        return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(nextGranule, nextPGP);
      }
      return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(currentGranule, startPGP);
    }
  }
}
