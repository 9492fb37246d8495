/*
 * Library internal of protobuf (a generated message that carries extensions), written from ProtoDebugFormat, which
 * reads its extension registry.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

public abstract class ExtendableMessage<MessageType, BuilderType> extends GeneratedMessageLite<MessageType, BuilderType> {
    protected ExtensionRegistryLite extensions = ExtensionRegistryLite.getEmptyRegistry();
}
