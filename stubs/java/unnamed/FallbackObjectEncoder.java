/*
 * Library internal of firebase-encoders-json (the encoder used for a type nothing was registered for),
 * written from JsonEncoderBuilder: refuses the value with an EncodingException.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class FallbackObjectEncoder implements ObjectEncoder<Object> {
    static final FallbackObjectEncoder INSTANCE = new FallbackObjectEncoder();

    private FallbackObjectEncoder() {
    }

    @Override
    public void encode(Object o, ObjectEncoderContext context) throws IOException {
        JsonEncoderBuilder.throwMissingEncoder(o, context);
    }
}
