/*
 * Library internal of protobuf (the registers its array decoders hand between calls: the last decoded int, long and
 * object, and the extension registry in use), written from Schema, which only names it in parseBytes.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

final class ParseRegisters {
    int int1;
    long long1;
    Object object1;
    final ExtensionRegistryLite extensionRegistry;

    ParseRegisters(ExtensionRegistryLite extensionRegistry) {
        this.extensionRegistry = extensionRegistry;
    }
}
