/*
 * Implements a message schema for messages made only of unknown fields and extensions, read in the
 * message-set wire layout, where each entry is a group holding a type id and a payload. Parsing
 * from a Reader walks the stream tag by tag. Recognised extensions go into the message's mutable
 * extension set, and other kept fields go into an unknown-field builder that is written back to
 * the message when parsing ends. Whether extensions exist is decided once, from the default
 * instance, and gates the extension branches of the other methods. All unknown-field and extension
 * work is delegated to the two schema objects passed to create.
 */
package unnamed;

import java.io.IOException;

final class MessageSchema<T> implements MessageSchema2<T> {

    /**
     * Computed once in the constructor from the default instance, so methods read this flag
     * instead of asking the extension schema each time.
     */
    private final boolean hasExtensions;


    private final Descriptor    defaultInstance;

    private final UnknownFieldSchema<?, ?> unknownFieldSchema;

    private final ExtensionSchema<?> extensionSchema;

    private MessageSchema(
                                  UnknownFieldSchema<?, ?> unknownFieldSchema,
                                  ExtensionSchema<?> extensionSchema,
                                  Descriptor defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;

    }

    /**
     * Only forwards to the private constructor, so every instance is built from exactly these
     * three collaborators.
     */
    static <T> MessageSchema<T> create(
            UnknownFieldSchema<?, ?> unknownFieldSchema,
            ExtensionSchema<?> extensionSchema,
            Descriptor defaultInstance) {

        return new MessageSchema<T>(unknownFieldSchema, extensionSchema, defaultInstance);
    }

    @Override
    public final int getSerializedSize(T message) {
        int size = ((UnknownFieldSchema) unknownFieldSchema).getSerializedSizeAsMessageSet(unknownFieldSchema.toImmutable(message));
        if (hasExtensions) {
            FieldSet<?> extensions = extensionSchema.getExtensions(message);
            throw new NullPointerException();
        }
        return size;
    }


    @Override
    public final T newInstance() {
        // Creates a new empty message through a builder from the default instance, finished with
        // buildPartial; the unchecked cast relies on T being the default instance's message type.
        return (T) defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public final void makeImmutable(T message) {
        // Freezes both parts of the message state, unknown fields first and then extensions.
        unknownFieldSchema.makeImmutable(message);
        extensionSchema.makeImmutable(message);
    }

    @Override
    public final void writeTo(T message, OutputWriter writer) throws IOException {
        extensionSchema.getExtensions(message);
        throw new NullPointerException();
    }

    @Override
    public final boolean isInitialized(T message) {
        FieldSet<?> extensions = extensionSchema.getExtensions(message);
        throw new NullPointerException();
    }

    /**
     * Reads fields until the reader reports Integer.MAX_VALUE as the next field number, which ends
     * this message. The unknown-field builder and the mutable extension set are fetched once and
     * filled in place. The finally block stores the builder back into the message on every exit,
     * including early returns and exceptions, so unknown fields parsed before a failure are kept.
     */
    @Override
    public final void mergeFromReader(T message, Reader reader, ExtensionRegistry extensionRegistry) throws IOException {
        UnknownFieldSchema<?, ?> unknownFieldSchema = this.unknownFieldSchema;
        ExtensionSchema<?> extensionSchema = this.extensionSchema;
        Object unknownFields = unknownFieldSchema.toBuilder(message);
        FieldSet<?> extensions = extensionSchema.getMutableExtensions(message);
        try {
            while (true) {
                final int number = reader.nextFieldNumber();
                if (number == Integer.MAX_VALUE) {
                    return;
                }

                // start tag of a message set item (field 1, group)
                if (reader.tag() == 11) {
                    // Tag 11 is field 1 with wire type 3, the start of a group: (1 << 3) | 3 = 11.
                    // Inside the group the type id (field 2) and the payload (field 3) may arrive
                    // in either order, so both are tracked here.
                    int typeId = 0;
                    Object  extension = null;
                    ByteString originBytes = null;
                    while (true) {
                        final int number1 = reader.nextFieldNumber();
                        if (number1 == Integer.MAX_VALUE) {
                            break;
                        }
                        final int tagNu1 = reader.tag() ;
                        // type id (field 2, varint)
                        if (tagNu1  == 16) {
                            // Tag 16 is (2 << 3) | 0, the varint type id. The extension is looked
                            // up as soon as the id is known, so a payload that follows it can be
                            // parsed directly.
                            typeId = reader.readInt32();
                            extension = extensionSchema.findExtensionByNumber(extensionRegistry, defaultInstance, typeId);
                        // message payload (field 3, length-delimited)
                        } else if (tagNu1 == 26) {
                            // Tag 26 is (3 << 3) | 2. If the extension is already known, the
                            // payload is parsed at once. Otherwise the raw bytes are held until
                            // the group ends, and a later payload overwrites an earlier one.
                            if (extension != null) {
                                extensionSchema.parseExtension(reader, extension, extensionRegistry, extensions);
                            } else {
                                originBytes = reader.readBytes();
                            }
                        } else {
                            // Other fields inside the group are skipped. A false return from
                            // skipField ends the inner loop, which is expected at the group's end
                            // tag.
                            if (!reader.skipField()) {
                                break;
                            }
                        }
                    }

                    // end tag of the message set item
                    if (reader.tag() != 12) {
                        // Tag 12 is (1 << 3) | 4, the end-group marker. If the inner loop stopped
                        // on anything else, including end of input, the item is rejected.
                        throw InvalidProtocolBufferException.invalidEndTag();
                    }

                    // Deferred payloads are resolved here. If a type id arrived after the bytes
                    // and matched an extension, the bytes are parsed lazily. If nothing matched,
                    // they are kept as an unknown length-delimited field numbered by typeId, which
                    // stays 0 when no type id was read.
                    if (originBytes != null) {
                        if (extension != null) {
                            extensionSchema.parseLazyExtension(originBytes, extension, extensionRegistry, extensions);
                        } else {
                            ((UnknownFieldSchema) unknownFieldSchema).addBytesField(unknownFields, typeId, originBytes);
                        }
                    }
                } else {
                    boolean keepGoing;
                    // Outside message-set items, only length-delimited fields (tag & 7 == 2) can
                    // become extensions or unknown fields, looked up by field number tag >>> 3.
                    // For tag 26 that is wire type 2 and field 3. Fields of every other wire type
                    // are skipped and not kept.
                    int tag = reader.tag();
                    // length-delimited fields may be extensions
                    if ((tag & 7) == 2) {
                        Object  extension = extensionSchema.findExtensionByNumber(extensionRegistry, defaultInstance, tag >>> 3);
                        if (extension != null) {
                            extensionSchema.parseExtension(reader, extension, extensionRegistry, extensions);
                            // A parsed extension never ends parsing, so the keepGoing check is
                            // bypassed.
                            continue;
                        }
                        // Length-delimited fields that match no extension go into the
                        // unknown-field builder; a false return from parseField stops parsing.
                        keepGoing = ((UnknownFieldSchema) unknownFieldSchema).parseField(unknownFields, reader);
                    } else {
                        keepGoing = reader.skipField();
                    }
                    if (!keepGoing) {
                        return;
                    }
                }
            }
        } finally {
            ((UnknownFieldSchema) unknownFieldSchema).setBuilder(message, unknownFields);
        }
    }



    @Override
    public final int computeHashCode(T message) {
        int hashCode = unknownFieldSchema.toImmutable(message).hashCode();
        if (hasExtensions) {
            FieldSet<?> fieldSet = extensionSchema.getExtensions(message);
            throw new NullPointerException();
        }
        return hashCode;
    }

    @Override
    public final void mergeFrom(T message, T other) {
        // Unknown fields from other are merged into message before any extension handling.
        SchemaUtil.mergeUnknownFields(unknownFieldSchema, message, other);
        if (hasExtensions) {
            SchemaUtil.mergeExtensions(extensionSchema, message, other);
            throw new NullPointerException();
        }
    }



    @Override
    public final void parseBytes(T message, byte[] data, int position, int limit, RegistryLite registry)
            throws IOException {
        GeneratedMessageLite generatedMessage = (GeneratedMessageLite) message;
        // A message still pointing at the shared default unknown-field set gets its own mutable
        // set, so parsed unknown fields are written to this message and not to the shared default.
        if (generatedMessage.unknownFields == UnknownFieldSet.getDefaultInstance()) {
            generatedMessage.unknownFields = UnknownFieldSet.newMutableInstance();
        }
        ExtendableMessageWithRegistry extendable = (ExtendableMessageWithRegistry) message;

        throw new NullPointerException();
    }

    @Override
    public final boolean isEqual(T message, T other) {
        // Unknown fields are compared through their immutable views first; a mismatch returns
        // false without looking at extensions.
        if (!unknownFieldSchema.toImmutable(message).equals(unknownFieldSchema.toImmutable(other))) {
            return false;
        }

        if (this.hasExtensions) {
            FieldSet<?> messageExtensions = extensionSchema.getExtensions(message);
            FieldSet<?> otherExtensions =  extensionSchema.getExtensions(other);
            throw new NullPointerException();

        }
        return true;
    }



}
