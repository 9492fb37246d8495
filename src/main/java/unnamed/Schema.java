/*
 * Defines per-message-type operations over T: creating an instance, merging from a Reader, from
 * raw bytes between position and limit, or from another message, then writing, sizing, hashing,
 * comparing and freezing it. Messages are passed in to each operation instead of carrying this
 * logic themselves.
 */
package unnamed;

import java.io.IOException;

interface Schema<T> {

  int getSerializedSize(T message);

  T newInstance();

  void makeImmutable(T message);

  void writeTo(T message, OutputWriter writer) throws IOException;

  boolean isInitialized(T message);

  void mergeFrom(T message, Reader reader, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException;

  int computeHashCode(T message);

  void mergeMessage(T message, T other);

  void parseBytes(T message, byte[] data, int position, int limit, ParseRegisters registers) throws IOException;

  boolean isEqual(T message, T other);
}
