package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gapless info is read from iTunes metadata, constant-bitrate seeking lands on frames, the default factory lists extractors. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorPiecesTest {
    @Test
    public void gaplessInfoComesFromTheITunesCommentOrInternalFrame() {
        GaplessInfo fromComment = new GaplessInfo();
        assertTrue(fromComment.readGaplessInfo(new Metadata(
                new CommentFrame("eng", "other", " 00000000 00000001 00000001"),
                new CommentFrame("eng", "iTunSMPB", " 00000000 00000840 000001C0 0000000000B4F2C0"))));
        assertEquals(2112, fromComment.delaySamples);
        assertEquals(448, fromComment.paddingSamples);

        GaplessInfo wrongDomain = new GaplessInfo();
        assertFalse(wrongDomain.readGaplessInfo(new Metadata(
                new InternalFrame("org.example", "iTunSMPB", " 00000000 00000840 000001C0"))));
        assertFalse(wrongDomain.hasGaplessInfo());
        assertTrue(wrongDomain.setFromPacked((5 << 12) | 7));
        assertEquals(5, wrongDomain.delaySamples);
        assertEquals(7, wrongDomain.paddingSamples);
    }

    @Test
    public void constantBitrateSeekPointsSnapToBlocksAndUnknownLengthIsUnseekable() {
        SegmentSeekMap map = new SegmentSeekMap(44 + 16000, 44, 128000, 4);
        assertTrue(map.isSeekable());
        assertEquals(1_000_000, map.getDurationUs());
        SeekMap.SeekPoints exact = map.getSeekPoints(500_000);
        assertEquals(new SeekPoint(500_000, 8044), exact.first);
        assertEquals(exact.first, exact.second);
        SeekMap.SeekPoints between = map.getSeekPoints(500_010);
        assertEquals(new SeekPoint(500_000, 8044), between.first);
        assertEquals(new SeekPoint(500_250, 8048), between.second);

        SegmentSeekMap unknown = new SegmentSeekMap(-1, 44, 128000, -1);
        assertFalse(unknown.isSeekable());
        assertEquals(new SeekPoint(0, 44), unknown.getSeekPoints(123).first);

        Extractor[] extractors = DefaultExtractors.INSTANCE.createExtractors();
        assertTrue(extractors.length > 5);
    }
}
