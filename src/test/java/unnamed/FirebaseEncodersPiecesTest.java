/*
 * Checks JsonEncoderBuilder from firebase-encoders. Object encoders registered per class write
 * their fields as JSON, and lists become arrays that mix objects with plain values. configure()
 * can register encoders through an encoder config, and a type with no encoder makes encode throw
 * EncodingException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON encoder builder of firebase-encoders. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseEncodersPiecesTest {
    static final class Song {
        final String title;
        final int plays;

        Song(String title, int plays) {
            this.title = title;
            this.plays = plays;
        }
    }

    @Test
    public void registeredEncodersWriteJsonAndUnknownTypesAreRefused() {
        DataEncoder encoder = new JsonEncoderBuilder()
                .registerObjectEncoder(Song.class, (song, ctx) -> ctx.add("title", song.title).add("plays", song.plays))
                .build();

        // Fields appear in the order the encoder adds them, and the int is written unquoted.
        assertEquals("{\"title\":\"Waves\",\"plays\":3}", encoder.encode(new Song("Waves", 3)));
        assertEquals("[{\"title\":\"A\",\"plays\":1},true,\"x\"]",
                encoder.encode(Arrays.asList(new Song("A", 1), true, "x")));

        DataEncoder viaExtension = new JsonEncoderBuilder().configure(config ->
                config.registerExtension(Song.class, (song, ctx) -> ctx.add("title", song.title))).build();
        assertEquals("{\"title\":\"B\"}", viaExtension.encode(new Song("B", 2)));

        try {
            // A builder with nothing registered has no encoder for a plain Object.
            new JsonEncoderBuilder().build().encode(new Object());
            fail("an object without an encoder was written");
        } catch (EncodingException expected) {
        }
    }
}
