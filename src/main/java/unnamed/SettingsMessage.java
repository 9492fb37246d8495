/*
 * Message class with a shared DEFAULT_INSTANCE that the static block registers with
 * AbstractGeneratedMessage and that newBuilder uses to create builders. Presence of some fields is
 * tracked as bits in bitField0: setTitle sets bit 2, while hasRevision and hasFlag20 test bits 1
 * and 32. dynamicMethod answers the framework's requests by integer code.
 */
package unnamed;

public final class SettingsMessage
        extends AbstractGeneratedMessage<SettingsMessage, SettingsMessageBuilder>
        implements MessageOrBuilder {
    final static SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();

    private boolean enabledA;

    private boolean enabledB;

    private boolean enabledD;

    int bitField0;

    private int revision;

    private UserDetails subMessage;

    String title = "";

    private SettingsMessage() {
    }

    static void setTitle(SettingsMessage message, String title) {
        message.bitField0 |= 2;
        message.title = title;
    }

    @Override
    protected final Object dynamicMethod(int arg, Object arg1, Object arg2) {
        // Codes are shifted by one: 1 returns byte 1, 2 returns null, 3 builds the message info, 4
        // a new empty message, 5 a new builder, 6 the default instance, and any other code returns
        // null.
        switch (arg - 1) {
            default:
                return null;
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2: {
                Object[] objArr = {"", "", "", "", "", "", ""};
                return AbstractGeneratedMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "",
                        objArr);
            }
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final boolean hasRevision() {
        return (bitField0 & 1) != 0;
    }

    public final int getRevision() {
        return revision;
    }

    public final String getTitle() {
        return title;
    }

    public final UserDetails getSubMessage() {
        UserDetails userDetails = this.subMessage;
        // An unset sub-message reads as the UserDetails default instance instead of null.
        return userDetails == null ? UserDetails.getDefaultInstance() : userDetails;
    }

    public final boolean isEnabledA() {
        return enabledA;
    }

    public final boolean isEnabledB() {
        return enabledB;
    }

    public final boolean hasFlag20() {
        return (bitField0 & 32) != 0;
    }

    public final boolean isEnabledD() {
        return enabledD;
    }

    public static SettingsMessageBuilder newBuilder() {
        return (SettingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        AbstractGeneratedMessage.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
    }
}
