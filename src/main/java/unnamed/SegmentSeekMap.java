/*
 * Maps between playback time and byte position for a constant-bitrate stream whose data lies in
 * [startPosition, endPosition). Time is derived as bytes past the start × 8 × 1,000,000 / bitrate.
 * Positions are snapped down to whole blocks and clamped inside the data. When the end is unknown,
 * the map is not seekable and every seek resolves to time 0 at startPosition.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.util.Util;

/**
 * A {@link SeekMap} for media with a single fixed-bitrate segment.
 */
public class SegmentSeekMap implements SeekMap {

    private final long endPosition;

    private final long startPosition;

    private final int blockAlign;

    private final int bitrate;

    private final long dataSize;

    private final long durationUs;

    /**
     * @param endPosition The position of the end of the media, in bytes (exclusive), or -1 if unknown.
     * @param startPosition The position of the start of the media, in bytes (inclusive).
     * @param bitrate The bitrate in bits per second.
     * @param blockAlign The block alignment (i.e. the size of a single frame) in bytes, or
     *     -1 if unknown.
     */
    public SegmentSeekMap(long endPosition, long startPosition, int bitrate, int blockAlign) {
        this.endPosition = endPosition;
        this.startPosition = startPosition;
        // An unknown block size is treated as 1 byte, so snapping and the second-point step still
        // work.
        this.blockAlign = blockAlign == -1 ? 1 : blockAlign;
        this.bitrate = bitrate;
        if (endPosition == -1L) {
            dataSize = -1L;
            // unknown duration
            durationUs = -9223372036854775807L;
        } else {
            dataSize = endPosition - startPosition;
            durationUs = computeTimeUs(endPosition, startPosition, bitrate);
        }
    }

    @Override
    public boolean isSeekable() {
        return dataSize != -1L;
    }

    @Override
    public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        if (dataSize == -1L) {
            return new SeekMap.SeekPoints(new SeekPoint(0L, startPosition));
        }

        long position = timeToPosition(timeUs);
        long timeUsAtPosition = positionToTimeUs(position);
        SeekPoint firstSeekPoint = new SeekPoint(timeUsAtPosition, position);
        // A second point one block later is offered when the snapped position falls before the
        // requested time and another block fits. Example: bitrate 8000, block 4, start 0, time
        // 1,002,000 µs: the position becomes 1002 and snaps to 1000, which is 1,000,000 µs. The
        // second point is therefore 1004 at 1,004,000 µs.
        if (timeUsAtPosition < timeUs && position + blockAlign < endPosition) {
            long secondPosition = position + blockAlign;
            long secondTimeUs = positionToTimeUs(secondPosition);
            SeekPoint secondSeekPoint = new SeekPoint(secondTimeUs, secondPosition);
            return new SeekMap.SeekPoints(firstSeekPoint, secondSeekPoint);
        } else {
            return new SeekMap.SeekPoints(firstSeekPoint);
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    public long positionToTimeUs(long position) {
        return computeTimeUs(position, startPosition, bitrate);
    }

    private long timeToPosition(long timeUs) {
        // bits per second times microseconds, divided by 8 bits and 1,000,000 microseconds
        long position = timeUs * bitrate / 8000000L;
        // Snaps down to a block boundary, then clamps to [0, dataSize - blockAlign], so a time
        // past the end maps to the last full block.
        position = Util.constrainValue(position / blockAlign * blockAlign, 0L, dataSize - blockAlign);
        return startPosition + position;
    }

    private static long computeTimeUs(long position, long startPosition, int bitrate) {
        // Positions before the start yield 0; multiplying before dividing keeps sub-second
        // precision, e.g. 1000 bytes at 8000 bps give 1,000,000 µs.
        return Math.max(0L, position - startPosition) * 8L * 1000000L
            / bitrate;
    }
}
