/*
 * Builder that writes fields straight into the ConfigMessage held in instance, starting from that
 * message's default instance. Before each write, if isBuilt is set, a setter calls copyOnWrite and
 * clears the flag, so the copy step runs once after a build, before the next change.
 */
package unnamed;

public final class ImageSettingsBuilder extends GeneratedBuilder<ConfigMessage, ImageSettingsBuilder>
    implements MessageLiteOrBuilder {

    private ImageSettingsBuilder() {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }

    ImageSettingsBuilder(BuilderMarker marker) {
        super(ConfigMessage.DEFAULT_INSTANCE);
    }

    public final ImageSettingsBuilder setSource(ByteString byteString) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ((ConfigMessage) this.instance).source = byteString;
        return this;
    }

    public final ImageSettingsBuilder setSettings(Settings2 settings) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        // Goes through the message's static accessor instead of writing the field directly.
        ConfigMessage.access$3100((ConfigMessage) this.instance, settings);
        return this;
    }

    public final ImageSettingsBuilder clearVersion(int i) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        // Writes 0 to version through the accessor, whatever i is.
        ConfigMessage.access$3000((ConfigMessage) this.instance, 0);
        return this;
    }
}
