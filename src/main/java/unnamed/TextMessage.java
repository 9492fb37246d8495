/*
 * Defines a message type with two string fields, text and label, both starting empty. A single
 * default instance is created when the class loads and registered with the base class. The base
 * class calls dynamicMethod with an operation number to get an initialization flag, field layout
 * info, a new instance, a builder or the default instance.
 */
package unnamed;

public final class TextMessage extends AbstractGeneratedMessage<TextMessage, MessageBuilder3> implements MessageAccessor {
    static final TextMessage DEFAULT_INSTANCE;
    private int bitField0;
    private String text = "";
    private String label = "";

    public final String getText() {
        return this.text;
    }

    private TextMessage() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object unused1, Object unused2) {
        // Cases are keyed on method minus one: method 1 returns byte 1, 3 returns layout info for
        // the default instance, 4 a new empty message, 5 a new builder, 6 the default instance,
        // and any other number returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objectInfo = new Object[]{"", "", ""};
                return AbstractGeneratedMessage.buildMessageInfo(DEFAULT_INSTANCE, "", objectInfo);
            case 3:
                return new TextMessage();
            case 4:
                return new MessageBuilder3(null);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final String getLabel() {
        return this.label;
    }

    static {
        // The default must be assigned before registration because the layout info case reads
        // DEFAULT_INSTANCE.
        TextMessage textMessage = new TextMessage();
        DEFAULT_INSTANCE = textMessage;
        AbstractGeneratedMessage.registerDefault(TextMessage.class, textMessage);
    }
}
