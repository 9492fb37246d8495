/*
 * Library internal of firebase-encoders-json (its package-private JSON writing context), written from
 * JsonEncoderBuilder: writes a value as JSON through android.util.JsonWriter, using the encoder registered
 * for its class (object encoders write a JSON object of named fields, value encoders a single value);
 * collections become arrays, maps objects keyed by their string keys, enums their names.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

final class JsonEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
    private final JsonWriter jsonWriter;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    private JsonEncoderContext childContext;
    private boolean active = true;

    JsonEncoderContext(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
                       Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
                       boolean indentOutput) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        if (indentOutput) {
            jsonWriter.setIndent("  ");
        }
    }

    /** The context of a nested object: writes into the parent's JSON stream until the parent is used again. */
    private JsonEncoderContext(JsonEncoderContext parent) {
        this.jsonWriter = parent.jsonWriter;
        this.objectEncoders = parent.objectEncoders;
        this.valueEncoders = parent.valueEncoders;
        this.fallbackEncoder = parent.fallbackEncoder;
    }

    /** Closes an open nested object before this context writes again; a context whose parent moved on is refused. */
    private void ready() throws IOException {
        if (!active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
        if (childContext != null) {
            childContext.ready();
            childContext.active = false;
            childContext = null;
            jsonWriter.endObject();
        }
    }

    @Override
    public ObjectEncoderContext add(String name, Object o) throws IOException {
        ready();
        jsonWriter.name(name);
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        return add(o, false);
    }

    @Override
    public ObjectEncoderContext add(String name, double value) throws IOException {
        ready();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public ObjectEncoderContext add(String name, int value) throws IOException {
        ready();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public ObjectEncoderContext add(String name, long value) throws IOException {
        ready();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public ObjectEncoderContext add(String name, boolean value) throws IOException {
        ready();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object o) throws IOException {
        return add(field.getName(), o);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        return add(field.getName(), (double) value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObjectEncoderContext inline(Object value) throws IOException {
        ready();
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(value.getClass());
        if (encoder == null) {
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
        encoder.encode(value, this);
        return this;
    }

    @Override
    public ObjectEncoderContext nested(String name) throws IOException {
        ready();
        jsonWriter.name(name);
        jsonWriter.beginObject();
        childContext = new JsonEncoderContext(this);
        return childContext;
    }

    @Override
    public ObjectEncoderContext nested(FieldDescriptor field) throws IOException {
        return nested(field.getName());
    }

    @Override
    public JsonEncoderContext add(String value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(float value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(double value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(int value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(long value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(boolean value) throws IOException {
        ready();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonEncoderContext add(byte[] bytes) throws IOException {
        ready();
        if (bytes == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return this;
    }

    /** Writes one value: through its registered encoder, or as the JSON form of its kind. */
    @SuppressWarnings("unchecked")
    JsonEncoderContext add(Object o, boolean inline) throws IOException {
        ready();
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (o instanceof Number) {
            jsonWriter.value((Number) o);
            return this;
        }
        if (o.getClass().isArray()) {
            if (o instanceof byte[]) {
                return add((byte[]) o);
            }
            jsonWriter.beginArray();
            int length = java.lang.reflect.Array.getLength(o);
            for (int i = 0; i < length; i++) {
                add(java.lang.reflect.Array.get(o, i), false);
            }
            jsonWriter.endArray();
            return this;
        }
        if (o instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) o) {
                add(item, false);
            }
            jsonWriter.endArray();
            return this;
        }
        if (o instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    throw new EncodingException("Only String keys are currently supported in maps, got "
                            + (key == null ? null : key.getClass()) + " instead.");
                }
                add((String) key, entry.getValue());
            }
            jsonWriter.endObject();
            return this;
        }
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) objectEncoders.get(o.getClass());
        if (objectEncoder != null) {
            if (!inline) {
                jsonWriter.beginObject();
            }
            objectEncoder.encode(o, this);
            if (!inline) {
                jsonWriter.endObject();
            }
            return this;
        }
        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(o.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(o, this);
            return this;
        }
        if (o instanceof Enum) {
            return add(((Enum<?>) o).name());
        }
        jsonWriter.beginObject();
        fallbackEncoder.encode(o, this);
        jsonWriter.endObject();
        return this;
    }

    void close() throws IOException {
        ready();
        jsonWriter.flush();
    }
}
