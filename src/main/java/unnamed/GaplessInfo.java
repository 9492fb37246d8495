/*
 * Records encoder delay and padding sample counts, taken either from a text metadata entry or from
 * a packed integer. Both fields start at -1, meaning unset. Each setter writes them only when at
 * least one parsed value is positive, so a rejected input leaves earlier values in place.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.InternalFrame;
import com.google.android.exoplayer2.util.Assertions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfo {

    /**
     * Skips a leading space and one 8-digit hex field, then captures the next two 8-digit hex
     * fields as delay and padding.
     */
    private static final Pattern ITUNES_PATTERN =
            Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

    public int delaySamples = -1;

    public int paddingSamples = -1;

    /**
     * Returns whether the gapless information is set.
     */
    public boolean hasGaplessInfo() {
        return delaySamples != -1 && paddingSamples != -1;
    }

    /**
     * Scans entries in order and stops at the first one that parses; an InternalFrame must also
     * carry the expected domain, while a CommentFrame is matched by description alone.
     */
    public boolean readGaplessInfo(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof CommentFrame) {
                CommentFrame textFrame = (CommentFrame) entry;
                if ("iTunSMPB".equals(textFrame.description) && parseItunSmpb(textFrame.text)) {
                    return true;
                }
            } else if (entry instanceof InternalFrame) {
                InternalFrame commentFrame = (InternalFrame) entry;
                if ("com.apple.iTunes".equals(commentFrame.domain)
                        && "iTunSMPB".equals(commentFrame.description)
                        && parseItunSmpb(commentFrame.text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setFromPacked(int value) {
        // The high bits hold the delay and the low 12 bits the padding, e.g. 2360448 is 576
        // shifted left 12 plus 1152, giving delay 576 and padding 1152.
        int delayPart = value >> 12;
        int paddingPart = value & 4095;
        if (delayPart > 0 || paddingPart > 0) {
            delaySamples = delayPart;
            paddingSamples = paddingPart;
            return true;
        }
        return false;
    }


    private boolean parseItunSmpb(String data) {
        Matcher matcher = ITUNES_PATTERN.matcher(data);
        if (matcher.find()) {
            try {
                Assertions.checkNotNull(matcher.group(1));
                // Eight hex digits can exceed int range: FFFFFFFF makes parseInt throw, which the
                // catch absorbs before returning false.
                int delay = Integer.parseInt(matcher.group(1), 16);
                Assertions.checkNotNull(matcher.group(2));
                int padding = Integer.parseInt(matcher.group(2), 16);
                if (delay > 0 || padding > 0) {
                    delaySamples = delay;
                    paddingSamples = padding;
                    return true;
                }
            } catch (NumberFormatException e) {
                // Ignore well formed but bogus iTunes metadata.
            }
        }
        return false;
    }
}
