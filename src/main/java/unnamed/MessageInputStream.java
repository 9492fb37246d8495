/*
 * Streams a message lazily, holding either the whole message or a byte stream made from it, but
 * never both. Draining writes all remaining bytes at once. A read with room for the whole message
 * serializes straight into the caller's array; otherwise the message is turned into a
 * ByteArrayInputStream that later reads drain. Once any read or drain happens, getMessage throws.
 */
package unnamed;

import com.google.common.io.ByteStreams;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An InputStream implementation which reads from some bytes or, if not available, a message.
 * A utility for streaming a message. This class is <b>not</b> thread safe and needs to be
 * synchronized externally.
 */
final class MessageInputStream extends InputStream implements Drainable, KnownLength {
  private MessageLite message;
  private final Parser<?> messageType;
  private ByteArrayInputStream partialStream;

  MessageInputStream(MessageLite message, Parser<?> messageType) {
    this.message = message;
    this.messageType = messageType;
  }

  @Override
  public int drainTo(OutputStream target) throws IOException {
    int written;
    MessageLite message = this.message;
    if (message != null) {
      // Size is taken before writing, since the field is cleared right after.
      written = message.getSerializedSize();
      this.message.writeTo(target);
      this.message = null;
    } else if (partialStream != null) {
      written = (int) ByteStreams.copy(partialStream, target);
      partialStream = null;
    } else {
      written = 0;
    }
    return written;
  }

  @Override
  public int available() {
    if (message != null) {
      // Before any read this is the full serialized size; afterwards it is the bytes left in
      // partialStream.
      return message.getSerializedSize();
    } else if (partialStream != null) {
      return partialStream.available();
    }
    return 0;
  }

  MessageLite getMessage() {
    if (message == null) {
      throw new IllegalStateException("message not available");
    }
    return message;
  }

  Parser<?> getMessageType() {
    return messageType;
  }

  @Override
  public int read() {
    final int result;
    if (message != null) {
      // The first single-byte read turns the whole message into bytes so that later reads continue
      // from the same stream.
      partialStream = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    if (partialStream != null) {
      result = partialStream.read();
    } else {
      result = -1;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    final int result;
    if (message != null) {
      int size = message.getSerializedSize();
      // An empty message ends the stream at once with -1.
      if (size == 0) {
        message = null;
        partialStream = null;
        return -1;
      }

      // For a 100-byte message, a length of 4096 writes 100 bytes and returns 100, and the next
      // call returns -1. A length of 10 falls back to the stream and returns 10.
      if (length >= size) {
        // This byte[] will wrap the buffer we were handed, so the message will write directly into
        // the output buffer.
        CodedOutputStream output = CodedOutputStream.newInstance(buffer, offset, size);
        message.writeTo(output);
        output.flush();
        output.checkNoSpaceLeft();

        // Since we have fully consumed the message at this point, we can drop our reference to it.
        message = null;
        partialStream = null;
        return size;
      } else {
        // Otherwise, fall-back to slower streaming copy.
        partialStream = new ByteArrayInputStream(message.toByteArray());
        message = null;
      }
    }
    if (partialStream != null) {
      result = partialStream.read(buffer, offset, length);
    } else {
      result = -1;
    }
    return result;
  }
}
