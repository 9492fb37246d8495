/*
 * Builds key formats and validates keys for a combined AES-CTR and HMAC key type. createKeyFormat
 * nests an AES-CTR format (IV size, key size) and an HMAC format (hash, tag size, key size) into
 * one AeadKeyFormat and pairs it with a prefix type. The factory from getPrimitiveWrapper creates
 * keys, parseKey decodes them from bytes, and validateKey checks a decoded key's version and both
 * of its halves.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class AesCtrHmacAeadKeyManager extends KeyManagerBase {
  AesCtrHmacAeadKeyManager() {
    super(
        AeadKeyProto.class,
        new PrimitiveCreator(AeadPrimitive.class));
  }

  /**
   * Each inner builder is finished before its result is set on the outer one, so the options exist
   * before the format that holds them. For example, ivSize 16 and aesKeySize 32 end up only in the
   * AES-CTR part, and hashType and tagSize only in the HMAC part.
   */
  static FormatSpec createKeyFormat(int aesKeySize, int ivSize, int hmacKeySize, int tagSize,
      HashAlgorithm hashType, int prefixType) {
    AesCtrFormatBuilder aesCtrFormatBuilder = AesCtrFormat.newBuilder();
    AesCtrOptionsBuilder aesCtrOptionsBuilder = AesCtrOptions.newBuilder();
    aesCtrOptionsBuilder.setIvSize(ivSize);
    aesCtrFormatBuilder.setParams((AesCtrOptions) aesCtrOptionsBuilder.build());
    aesCtrFormatBuilder.setKeySize(aesKeySize);
    AesCtrFormat aesCtrFormat = (AesCtrFormat) aesCtrFormatBuilder.build();
    HmacFormatBuilder hmacFormatBuilder = HmacFormat.newBuilder();
    HmacOptionsBuilder hmacOptionsBuilder = HmacOptions.newBuilder();
    hmacOptionsBuilder.setHash(hashType);
    hmacOptionsBuilder.setTagSize(tagSize);
    hmacFormatBuilder.setParams((HmacOptions) hmacOptionsBuilder.build());
    hmacFormatBuilder.setKeySize(hmacKeySize);
    HmacFormat hmacFormat = (HmacFormat) hmacFormatBuilder.build();
    AeadKeyFormatBuilder formatBuilder = AeadKeyFormat.newBuilder();
    formatBuilder.setAesCtrKeyFormat(aesCtrFormat);
    formatBuilder.setHmacKeyFormat(hmacFormat);
    AeadKeyFormat format = (AeadKeyFormat) formatBuilder.build();
    return new FormatSpec<>(format, prefixType);
  }

  @Override
  public final KeyFactoryBase<AeadKeyFormat, AeadKeyProto> getPrimitiveWrapper() {
    return new AesCtrHmacAeadKeyFactory(this, AeadKeyFormat.class);
  }

  @Override
  public final KeyMaterialKind getKeyMaterialType() {
    return KeyMaterialKind.SYMMETRIC;
  }

  @Override
  public final ProtoMessage parseKey(ByteString byteString) throws InvalidProtocolBufferException {
    return AeadKeyProto.parse(byteString, ExtensionRegistry.getInstance());
  }

  @Override
  public final String getTypeUrl() {
    return "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
  }

  @Override
  public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
    AeadKeyProto key = (AeadKeyProto) message;
    // The version is checked against 0 first, and then the AES-CTR half and the HMAC half are
    // checked in turn.
    KeyValidation.validateVersion(key.getVersion(), 0);
    new AesCtrKeyChecker();
    AesCtrKeyChecker.validate(key.getAesCtrKey());
    new HmacKeyChecker();
    HmacKeyChecker.validate(key.getHmacKey());
  }
}
