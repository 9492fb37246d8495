/*
 * Stand-in for the package-private factories of protobuf's InvalidProtocolBufferException that the protobuf pieces
 * call (invalidWireType, invalidEndTag): the library's public exception class, extended under the same simple name so
 * the pieces' calls resolve in package unnamed and catch sites of the library's class still catch it.
 */
package unnamed;

final class InvalidProtocolBufferException extends com.google.protobuf.InvalidProtocolBufferException {
    private InvalidProtocolBufferException(String message) {
        super(message);
    }

    static InvalidProtocolBufferException invalidWireType() {
        return new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
    }

    static InvalidProtocolBufferException invalidEndTag() {
        return new InvalidProtocolBufferException("Protocol message end-group tag did not match expected tag.");
    }
}
