/*
 * Parses one Ogg page header into reusable public fields. readPageHeader checks the 4-byte prefix
 * and revision and then fills granule position, segment count and segment sizes. skipToNextPage
 * and skipToPageBefore scan for the next prefix. The scratch buffer and segmentSizes are reused by
 * every call, so each instance serves one parse at a time.
 */
package unnamed;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;

/** Ogg bitstream page header. */
final class OggPageHeader {

  /** The first 4 bytes of a valid ogg bitstream page header. */
  public static final long OGG_PAGE_HEADER_HEADER_PREFIX = 1332176723L;

  /** The minimum size of an ogg bitstream page header, in bytes. */
  public static final int EMPTY_PAGE_HEADER_SIZE = 27;

  /** The maximum number of segments in a page. */
  private static final int MAX_SEGMENT_COUNT = 255;

  /** Ogg page header type flag. */
  public int headerType;

  /** Ogg bitstream revision. */
  public int revision;

  /** Absolute granule position of the page. */
  public long granulePosition;

  /** Total size in bytes of the header part, including segment table data. */
  public int headerSize;

  /** Total size in bytes of the page data, excluding header size. */
  public int payloadSize;

  /** Number of segments in the page. */
  public int pageSegmentCount;

  /** The size of the page segments. */
  public final int[] segmentSizes = new int[MAX_SEGMENT_COUNT];

  /**
   * Sized for the largest segment table; an unsigned byte count is at most 255, so segmentSizes
   * indices stay in bounds.
   */
  private final ParsableByteArray scratch = new ParsableByteArray(MAX_SEGMENT_COUNT);

  /**
   * Resets all header fields to their initial values.
   */
  public void reset() {
    // segmentSizes is not cleared, so only its first pageSegmentCount entries are valid.
    revision = 0;
    headerType = 0;
    granulePosition = 0;
    pageSegmentCount = 0;
    headerSize = 0;
    payloadSize = 0;
  }

  /**
   * Reads an Ogg page header from the input and updates this {@link OggPageHeader}.
   *
   * @param input The {@link ExtractorInput} to read from.
   * @param quiet If {@code true}, the call returns {@code false} instead of throwing when the input
   *              ends early or the revision is unsupported.
   * @throws IOException If reading data fails or, unless {@code quiet}, the stream is invalid.
   * @return Whether the page header was successfully read.
   */
  public boolean readPageHeader(ExtractorInput input, boolean quiet) throws IOException {
    reset();

    // Read the fixed header part and check its first 4 bytes.
    scratch.reset(EMPTY_PAGE_HEADER_SIZE);
    // A wrong prefix returns false even when quiet is false; only a short read or an unsupported
    // revision can throw.
    if (!readFullyOrEof(input, scratch.getData(), 0, EMPTY_PAGE_HEADER_SIZE, quiet)
        || scratch.readUnsignedInt() != OGG_PAGE_HEADER_HEADER_PREFIX) {
      return false;
    }

    revision = scratch.readUnsignedByte();
    if (revision != 0x00) {
      if (!quiet) {
        throw new ParserException("unsupported bit stream revision");
      }
      return false;
    }

    // Read the header type flag.
    headerType = scratch.readUnsignedByte();

    // Read the granule position.
    granulePosition = scratch.readLittleEndianLong();

    // Read the rest of the header.
    scratch.readLittleEndianUnsignedInt();
    scratch.readLittleEndianUnsignedInt();
    scratch.readLittleEndianUnsignedInt();

    pageSegmentCount = scratch.readUnsignedByte();
    // For example, 3 segments give headerSize 30, and segment sizes 255, 255 and 10 give
    // payloadSize 520.
    headerSize = pageSegmentCount + EMPTY_PAGE_HEADER_SIZE;

    // Calculate the total size of the segments for this page.
    scratch.reset(pageSegmentCount);
    input.readFully(scratch.getData(), 0, pageSegmentCount);
    for (int i = 0; i < pageSegmentCount; i++) {
      segmentSizes[i] = scratch.readUnsignedByte();
      payloadSize += segmentSizes[i];
    }
    return true;
  }

  /**
   * Skips to the start of the next page.
   *
   * @param input The {@link ExtractorInput} to read (and skip) from.
   * @throws IOException If reading data fails or the stream is invalid.
   * @return Whether the start of a page was found.
   */
  public boolean skipToNextPage(ExtractorInput input) throws IOException {
    return skipToPageBefore(input, -1);
  }

  /**
   * Skips to the start of the next page found before {@code position}, or without limit if
   * {@code position} is -1.
   */
  public boolean skipToPageBefore(
      ExtractorInput input,
      long position)
      throws IOException {
    // Callers must have no pending peek, or the scan would start from the wrong byte.
    Assertions.checkArgument(input.getPosition() == input.getPeekPosition());
    scratch.reset(4);
    // With a limit of 100, scanning stops once the read position is no longer below 96, so a
    // prefix is never checked past the limit.
    while ((position == -1 || input.getPosition() + 4 < position)
        && peekFullyOrEof(input, scratch.getData(), 0, 4)) {
      scratch.setPosition(0);
      if (scratch.readUnsignedInt() == OGG_PAGE_HEADER_HEADER_PREFIX) {
        input.resetPeekPosition();
        return true;
      } else {
        input.skipFully(1);
      }
    }
    // With no header found, input is consumed up to position, or to end of input when position is
    // -1, and the method returns false.
    while ((position == -1 || input.getPosition() < position)
        && input.skip(1) != -1) {
      // Do nothing.
    }

    return false;
  }

  /** Peeks without moving the read position; end of input becomes false. */
  private static boolean peekFullyOrEof(ExtractorInput input, byte[] buffer, int offset, int length)
      throws IOException {
    try {
      return input.peekFullyAllowingEnd(buffer, offset, length, true);
    } catch (EOFException e) {
      return false;
    }
  }

  /**
   * When quiet is true, end of input becomes false; otherwise the EOFException is rethrown.
   */
  private static boolean readFullyOrEof(
      ExtractorInput input,
      byte[] buffer,
      int offset,
      int length,
      boolean quiet)
      throws IOException {
    try {
      return input.readFullyAllowingEnd(buffer, offset, length, quiet);
    } catch (EOFException e) {
      if (quiet) {
        return false;
      }
      throw e;
    }
  }
}
