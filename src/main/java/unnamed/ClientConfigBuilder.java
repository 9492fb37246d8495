/*
 * Builds a ClientConfig message from its default instance. Every setter copies a built message
 * before writing, then writes into the instance and returns this builder for chaining.
 */
package unnamed;

public final class ClientConfigBuilder extends ProtoBuilder<ClientConfig, ClientConfigBuilder> implements ProtoMessageOrBuilder {
    private ClientConfigBuilder() {
        super(ClientConfig.DEFAULT_INSTANCE);
    }

    public final ClientConfigBuilder setIntValue(int n) {
        // A built message is copied before it is changed
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ClientConfig.setIntValue(instance, n);
        return this;
    }

    public final ClientConfigBuilder setConfigEntry(ConfigEntryBuilder configEntryBuilder) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        // The builder is built and cast to KeyInfoList, so it must produce that type or a
        // ClassCastException follows.
        ClientConfig.setConfigEntry(instance, (KeyInfoList) configEntryBuilder.build());
        return this;
    }

    public final ClientConfigBuilder setConfigType(KeyInfoList keyInfoList) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ClientConfig.setConfigType(instance, keyInfoList);
        return this;
    }

    public final ClientConfigBuilder setFlagValue(boolean flag) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ClientConfig.setFlagValue(instance, flag);
        return this;
    }

}
