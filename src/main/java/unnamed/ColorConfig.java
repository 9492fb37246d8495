/*
 * Message with an int version and a byte payload, built on the lite message base it extends. The
 * static block creates and registers one default instance, and newBuilder and parseFrom both start
 * from it. dispatchMethod answers the base class's numbered requests.
 */
package unnamed;

public final class ColorConfig extends
	GeneratedMessageLite<ColorConfig, ColorConfigBuilder> implements MessageLiteOrBuilder {

	private ColorConfig() {
	}

	int version;
	ByteString payload = ByteString.EMPTY;

	public final int getVersion() {
		return version;
	}

	public final ByteString getPayload() {
		return payload;
	}

	static final ColorConfig DEFAULT_INSTANCE;

	static {
		ColorConfig messageLite = new ColorConfig();
		DEFAULT_INSTANCE = messageLite;
		GeneratedMessageLite.registerDefaultInstance(ColorConfig.class, messageLite);
	}

	public static ColorConfigBuilder newBuilder() {
		return (ColorConfigBuilder) DEFAULT_INSTANCE.createBuilder();
	}


	public static ColorConfig parseFrom(ByteString data,
										ExtensionRegistry extensionRegistry)
		throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	@Override
	protected final Object dispatchMethod(int i, Object obj, Object obj2) {
		// The request number is shifted down by one. Request 1 returns byte 1, 3 the message info,
		// 4 a fresh empty instance, 5 a new builder and 6 the default instance; any other number
		// returns null.
		switch (i - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] objArr =
					{"", ""};
				return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
					"",
					objArr);
			case 3:
				return new ColorConfig();
			case 4:
				return new ColorConfigBuilder(null);
			case 5:
				return DEFAULT_INSTANCE;
			default:
				return null;
		}
	}

	/**
	 * Changes version on the given instance in place rather than on a copy.
	 */
	static void access$3000(ColorConfig builder,
							int value) {
		builder.version = value;
	}
}
