/*
 * Library internal of protobuf (a generated message that carries extensions), written from ProtoDebugFormat, which
 * prints its extension values by field number, in number order.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public abstract class ExtendableMessage<MessageType, BuilderType> extends GeneratedMessageLite<MessageType, BuilderType> {
    protected Map<Integer, Object> extensions = new TreeMap<>();
}
