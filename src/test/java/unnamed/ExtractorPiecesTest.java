/*
 * Exercises extractor parts in isolation: GaplessInfo reading encoder delay and padding,
 * SegmentSeekMap turning times into byte positions for constant-bitrate data, DefaultExtractors
 * building its list, and OggPageHeader finding a page. The Ogg test reads through BytesInput,
 * which adapts the library's DefaultExtractorInput over an in-memory byte array to the
 * ExtractorInput interface that OggPageHeader takes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gapless info is read from iTunes metadata, constant-bitrate seeking lands on frames, the default factory lists extractors, an Ogg page is found at any offset. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorPiecesTest {
    @Test
    public void gaplessInfoComesFromTheITunesCommentOrInternalFrame() {
        GaplessInfo fromComment = new GaplessInfo();
        // Only the iTunSMPB comment counts: the other frame would give 1 and 1, while the expected
        // values are its hex fields 0x840 = 2112 and 0x1C0 = 448.
        assertTrue(fromComment.readGaplessInfo(new Metadata(
                new CommentFrame("eng", "other", " 00000000 00000001 00000001"),
                new CommentFrame("eng", "iTunSMPB", " 00000000 00000840 000001C0 0000000000B4F2C0"))));
        assertEquals(2112, fromComment.delaySamples);
        assertEquals(448, fromComment.paddingSamples);

        GaplessInfo wrongDomain = new GaplessInfo();
        // The iTunSMPB name under a different domain is not taken.
        assertFalse(wrongDomain.readGaplessInfo(new Metadata(
                new InternalFrame("org.example", "iTunSMPB", " 00000000 00000840 000001C0"))));
        assertFalse(wrongDomain.hasGaplessInfo());
        // (5 << 12) | 7 = 20487 splits back into 5 above bit 12 and 7 in the low 12 bits.
        assertTrue(wrongDomain.setFromPacked((5 << 12) | 7));
        assertEquals(5, wrongDomain.delaySamples);
        assertEquals(7, wrongDomain.paddingSamples);
    }

    @Test
    public void constantBitrateSeekPointsSnapToBlocksAndUnknownLengthIsUnseekable() {
        // 16000 bytes after offset 44 at 128000 bits per second last 16000 * 8 / 128000 = 1 s, and
        // positions snap to 4-byte blocks.
        SegmentSeekMap map = new SegmentSeekMap(44 + 16000, 44, 128000, 4);
        assertTrue(map.isSeekable());
        assertEquals(1_000_000, map.getDurationUs());
        SeekMap.SeekPoints exact = map.getSeekPoints(500_000);
        // Half a second is 8000 bytes, a whole number of blocks, so byte 8044 is hit exactly.
        assertEquals(new SeekPoint(500_000, 8044), exact.first);
        assertEquals(exact.first, exact.second);
        // 500010 us falls between the block at 8044 and the one at 8048, whose time is 8004 * 8 /
        // 128000 s = 500250 us.
        SeekMap.SeekPoints between = map.getSeekPoints(500_010);
        assertEquals(new SeekPoint(500_000, 8044), between.first);
        assertEquals(new SeekPoint(500_250, 8048), between.second);

        // With -1 for the length and the block size there is no duration, and the request for 123
        // us maps to time 0 at byte 44.
        SegmentSeekMap unknown = new SegmentSeekMap(-1, 44, 128000, -1);
        assertFalse(unknown.isSeekable());
        assertEquals(new SeekPoint(0, 44), unknown.getSeekPoints(123).first);

        Extractor[] extractors = DefaultExtractors.INSTANCE.createExtractors();
        assertTrue(extractors.length > 5);
    }

    @Test
    public void skipToNextPageStopsAtAPageOneByteAhead() throws IOException {
        // One stray byte, then an Ogg page header of one empty segment.
        byte[] data = new byte[1 + 28];
        data[1] = 'O';
        data[2] = 'g';
        data[3] = 'g';
        data[4] = 'S';
        // Header byte 26, here at index 27, holds the segment count. Its one lace value, at index
        // 28, stays zero, so the header is 27 + 1 = 28 bytes.
        data[1 + 26] = 1;
        BytesInput input = new BytesInput(data);
        OggPageHeader header = new OggPageHeader();
        assertTrue(header.skipToNextPage(input));
        // The search stops at the capture pattern rather than past it, so readPageHeader can read
        // the whole header from there.
        assertEquals(1, input.getPosition());
        assertTrue(header.readPageHeader(input, false));
        assertEquals(28, header.headerSize);
    }

    /** The tree's ExtractorInput over the library's DefaultExtractorInput reading a byte array. */
    private static final class BytesInput implements ExtractorInput {
        private final DefaultExtractorInput in;

        BytesInput(byte[] data) throws IOException {
            // The source is opened before DefaultExtractorInput reads it, and the length passed
            // makes getLength known.
            ByteArrayDataSource source = new ByteArrayDataSource(data);
            source.open(new DataSpec(Uri.EMPTY));
            in = new DefaultExtractorInput(source, 0, data.length);
        }

        @Override public long getPosition() { return in.getPosition(); }
        @Override public long getLength() { return in.getLength(); }
        @Override public long getPeekPosition() { return in.getPeekPosition(); }
        /**
         * The AllowingEnd methods map to library overloads whose boolean lets hitting end of input
         * before any byte return false instead of throwing.
         */
        @Override public boolean readFullyAllowingEnd(byte[] t, int o, int l, boolean end) throws IOException { return in.readFully(t, o, l, end); }
        @Override public boolean peekFullyAllowingEnd(byte[] t, int o, int l, boolean end) throws IOException { return in.peekFully(t, o, l, end); }
        @Override public void resetPeekPosition() { in.resetPeekPosition(); }
        @Override public void advancePeekPosition(int l) throws IOException { in.advancePeekPosition(l); }
        @Override public boolean advancePeekPositionAllowingEnd(int l, boolean end) throws IOException { return in.advancePeekPosition(l, end); }
        @Override public int skip(int l) throws IOException { return in.skip(l); }
        @Override public void skipFully(int l) throws IOException { in.skipFully(l); }
        @Override public int peek(byte[] t, int o, int l) throws IOException { return in.peek(t, o, l); }
        @Override public void peekFully(byte[] t, int o, int l) throws IOException { in.peekFully(t, o, l); }
        @Override public int read(byte[] t, int o, int l) throws IOException { return in.read(t, o, l); }
        @Override public void readFully(byte[] t, int o, int l) throws IOException { in.readFully(t, o, l); }
    }
}
