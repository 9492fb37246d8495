/*
 * Static helpers for message code: UTF-8 checks and decoding, hashes for longs, booleans and byte
 * arrays, null checks that return their argument, and merging two lite messages. The static block
 * resolves the charsets and pushes a zero limit on an empty CodedInputStream. Its checked
 * exception is rethrown as IllegalArgumentException, which stops class loading.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Objects;

public final class ProtoUtil {

    static final Charset UTF_8;

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public static boolean isValidUtf8(byte[] bytes) {
        return Internal.isValidUtf8(bytes);
    }

    public static String bytesToUtf8String(byte[] bytes) {
        return new String(bytes, UTF_8);
    }

    public static int hashLong(long value) {
        // Folds the high 32 bits into the low ones. For (1L << 32) | 1 both halves are 1, so the
        // result is 0.
        return (int) (value ^ (value >>> 32));
    }

    public static int hashBoolean(boolean value) {
        return value ? 1231 : 1237;
    }

    public static int hashBytes(byte[] bytes) {
        int length = bytes.length;
        // The length seeds the hash. For {1, 2} it runs 2, then 63, then 1955.
        int hashBytesWithSeed = hashBytesWithSeed(length, bytes, 0, length);
        // Zero is mapped to 1, so an empty array gives 1 and the result is never 0.
        if (hashBytesWithSeed == 0) {
            return 1;
        }
        return hashBytesWithSeed;
    }

    static int hashBytesWithSeed(int hash, byte[] bytes, int offset, int length) {
        for (int index = 0; index < length; index++) {
            hash = hash * 31 + bytes[index];
        }
        return hash;
    }

    static <T> T requireNonNull(T t) {
        Objects.requireNonNull(t);
        return t;
    }

    static <T> T requireNonNullWithMessage(T t, String message) {
        Objects.requireNonNull(t, message);
        return t;
    }

    static Object mergeMessages(Object message, Object other) {
        MessageLite messageLite = (MessageLite) message;
        MessageLite.Builder builder = messageLite.toBuilder();
        builder.mergeFrom((MessageLite) other);
        // buildPartial returns the merged message without checking required fields.
        return builder.buildPartial();
    }

    static {
        Charset.forName("ISO-8859-1");
        UTF_8 = Charset.forName("UTF-8");
        byte[] bytes = EMPTY_BYTE_ARRAY;
        ByteBuffer.wrap(bytes);
        CodedInputStream byteInput = CodedInputStream.newInstance(bytes, 0, 0);
        try {
            byteInput.pushLimit(0);
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
