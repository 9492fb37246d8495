/*
 * Collects per-class JSON encoders and produces a DataEncoder from them. Each register method puts
 * the class into one map and removes it from the other, so a class is in at most one of the two
 * maps. The constructor pre-registers value encoders for String, Boolean and Date. The encoder
 * returned by build() reads the maps, the fallback encoder and the indent flag each time encode
 * runs, so registrations made after build() still apply to later calls. Each encode creates a
 * fresh JsonEncoderContext over the writer, adds the root object and closes the context.
 */
package unnamed;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoderBuilder implements Configurable {

    private static final ObjectEncoder<Object> DEFAULT_OBJECT_ENCODER = FallbackObjectEncoder.INSTANCE;

    private static final ValueEncoder<String> STRING_ENCODER = (obj, encoder) -> encoder.add(obj);

    private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = (obj, encoder) -> encoder.add(obj);

    private static final UtcDateEncoder DATE_ENCODER = new UtcDateEncoder();

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<Class<?>, ObjectEncoder<?>>();

    private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<Class<?>, ValueEncoder<?>>();

    /**
     * Used for objects whose class has no entry in either map.
     */
    private ObjectEncoder<Object> fallbackEncoder = DEFAULT_OBJECT_ENCODER;

    private boolean indentOutput = false;

    public JsonEncoderBuilder() {
        registerValueEncoder(String.class, STRING_ENCODER);
        registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    /**
     * Fails encoding of an object whose type has no registered encoder.
     */
    static void throwMissingEncoder(Object o, ObjectEncoderContext context) throws IOException {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }

    @NonNull
    @Override
    public Configurable registerExtension(@NonNull Class type, @NonNull ObjectEncoder encoder) {
        registerObjectEncoder(type, encoder);
        return this;
    }

    @NonNull
    public DataEncoder build() {
        return new DataEncoder() {
            @Override
            public void encode(@NonNull Object obj, @NonNull Writer writer) throws IOException {
                final JsonEncoderContext context = new JsonEncoderContext(writer, objectEncoders, valueEncoders, fallbackEncoder, indentOutput);
                context.add(obj, false);
                context.close();
            }

            @Override
            public String encode(@NonNull Object obj) {
                StringWriter writer = new StringWriter();
                // An IOException is swallowed, so the result is whatever reached the StringWriter
                // before the failure, possibly empty or partial.
                try {
                    encode(obj, writer);
                } catch (IOException ignored) {
                }
                return writer.toString();
            }
        };
    }

    @NonNull
    public JsonEncoderBuilder configure(@NonNull EncoderConfigurator configurator) {
        configurator.configure(this);
        return this;
    }

    @NonNull
    public JsonEncoderBuilder setIndentOutput(boolean indentOutput) {
        this.indentOutput = indentOutput;
        return this;
    }

    @NonNull
    public <T> JsonEncoderBuilder registerObjectEncoder(@NonNull Class<T> type, @NonNull ObjectEncoder<? super T> encoder) {
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);
        return this;
    }

    @NonNull
    public <T> JsonEncoderBuilder registerValueEncoder(@NonNull Class<T> type, @NonNull ValueEncoder<? super T> encoder) {
        valueEncoders.put(type, encoder);
        objectEncoders.remove(type);
        return this;
    }

    private static final class UtcDateEncoder implements ValueEncoder<Date> {

        private static final DateFormat dateFormat;

        static {
            dateFormat = new SimpleDateFormat("", Locale.US);
            // The time zone is fixed to UTC so the output does not depend on the device's zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(@NonNull Date date, @NonNull ValueEncoderContext context) throws IOException {
            context.add(dateFormat.format(date));
        }
    }

}
