/*
 * Checks TaggedLogger over AndroidLogWriter, reading the output back through ShadowLog. The writer
 * drops messages below its level. When it is given a tag list, it also drops info messages from
 * unlisted tags, while an error on an unlisted tag still gets through. The logger formats its
 * arguments, puts its prefix before the message, and appends the exception's stack trace after a
 * newline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Realtime Database logging pieces: tagged logger over the Android log writer. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLoggingPiecesTest {

    @Test
    public void messagesBelowTheLevelOrOffTheTagListAreDropped() {
        // INFO drops debug. The null tag list leaves tags unfiltered, and "db" becomes the message
        // prefix.
        TaggedLogger repo = new TaggedLogger(new AndroidLogWriter(Logger2.LogLevel.INFO, null), "Repo", "db");
        assertFalse(repo.isDebugEnabled());
        repo.debug("hidden %d", 1);
        repo.info("connected");
        repo.warn("slow");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Repo");
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        // The prefix and the message are joined with " - ".
        assertEquals("db - connected", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);

        AndroidLogWriter onlyConnection = new AndroidLogWriter(Logger2.LogLevel.DEBUG, Collections.singletonList("Connection"));
        TaggedLogger conn = new TaggedLogger(onlyConnection, "Connection");
        TaggedLogger other = new TaggedLogger(onlyConnection, "Other");
        // Debug is enabled because the level is DEBUG and the tag is on the list.
        assertTrue(conn.isDebugEnabled());
        conn.debug("frame %s", "sent");
        other.info("not listed");
        other.error("failed", new IllegalStateException("boom"));
        // The format argument is filled in. Without a prefix the message stands alone.
        assertEquals("frame sent", ShadowLog.getLogsForTag("Connection").get(0).msg);
        List<ShadowLog.LogItem> otherLogs = ShadowLog.getLogsForTag("Other");
        // The info message on the unlisted tag is dropped, and only the error remains.
        assertEquals(1, otherLogs.size());
        assertEquals(Log.ERROR, otherLogs.get(0).type);
        assertTrue(otherLogs.get(0).msg.startsWith("failed\njava.lang.IllegalStateException: boom"));
    }
}
