/*
 * Base for serializable messages: writeTo computes the serialized size once, sizes a CodedOutputStream
 * buffer to hold the length prefix plus the body, writes the length, then the body, then flushes.
 * AbstractBuilder sends the MessageLite.Builder mergeFrom entry point to the abstract
 * parseMergeFrom that subclasses implement. LimitedInputStream caps how many bytes can be read or
 * skipped from a wrapped stream, counting a budget down with every successful call.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractMessage implements MessageLite {

   UninitializedMessageException createBuilder() {
        return new UninitializedMessageException(this);
    }

    /** Writes the serialized size first, then the message itself. */
    public void writeTo(OutputStream outputStream) throws IOException {
        // Computed once and reused for both the length prefix and the buffer size, so the two
        // always agree.
        final int serialized = getSerializedSize();
        final CodedOutputStream codedOutput = CodedOutputStream.newInstance(outputStream,
                Math.min(CodedOutputStream.DEFAULT_BUFFER_SIZE, CodedOutputStream.computeUInt32SizeNoTag(serialized) + serialized));
        // Writing the length before serializeTo makes the output a length-delimited record.
        codedOutput.writeUInt32NoTag(serialized);
        writeTo(codedOutput);
        // Pushes any bytes still held by CodedOutputStream to outputStream before returning.
        codedOutput.flush();
    }

    public static abstract class AbstractBuilder<BuilderType extends AbstractBuilder>
            implements MessageLite.Builder {
        @Override
        public abstract BuilderType clone();

        protected static UninitializedMessageException wrapRaw(final MessageLite m) {
            return new UninitializedMessageException(m);
        }

        @Override
        public MessageLite.Builder mergeFrom(final CodedInputStream input,
                                          final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Delegates to the subclass parser; parseMergeFrom returns the concrete BuilderType,
            // which satisfies the MessageLite.Builder return type here.
            return parseMergeFrom(input, extensionRegistry);
        }

        public abstract BuilderType parseMergeFrom(CodedInputStream input,
                                   ExtensionRegistryLite extensionRegistry) throws IOException;

        /**
         * An InputStream which reads from some other InputStream but
         * is limited to a particular number of bytes.
         */
        static final class LimitedInputStream extends FilterInputStream {
            LimitedInputStream(InputStream in, int limit) {
                super(in);
                this.limit = limit;
            }

            @Override
            public int available() throws IOException {
                // Never reports more bytes than the remaining budget allows.
                return Math.min(super.available(), limit);
            }

            @Override
            public int read() throws IOException {
                // Once the budget is spent, end of stream is reported without touching the wrapped
                // stream.
                if (limit <= 0) {
                    return -1;
                }
                final int result = super.read();
                // Only a byte actually read decrements the budget; -1 from the wrapped stream
                // leaves it unchanged.
                if (result >= 0) {
                    --limit;
                }
                return result;
            }

            @Override
            public int read(final byte[] b, final int off, int len) throws IOException {
                if (limit <= 0) {
                    return -1;
                }
                // The request is trimmed to the budget, so the wrapped stream is never asked for
                // more, e.g. limit 10 and len 64 reads at most 10 bytes.
                len = Math.min(len, limit);
                final int result = super.read(b, off, len);
                if (result >= 0) {
                    limit -= result;
                }
                return result;
            }

            @Override
            public long skip(final long n) throws IOException {
                // Capped the same way as read, but a spent budget is not turned into -1: with
                // limit 0 the wrapped stream is asked to skip 0.
                final long result = super.skip(Math.min(n, limit));
                if (result >= 0) {
                    limit -= result;
                }
                return result;
            }

            /**
             * Bytes still allowed through; decremented by every successful read or skip.
             */
            private int limit;
        }
    }
}
