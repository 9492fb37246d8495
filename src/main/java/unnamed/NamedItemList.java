/*
 * Message type holding a name and a list of NamedItem, with one shared DEFAULT_INSTANCE created
 * and registered when the class loads. dynamicMethod hands out that instance, new instances,
 * builders and message info, chosen by an integer code.
 */
package unnamed;

import java.util.List;

public final class NamedItemList extends AbstractGeneratedMessage<NamedItemList, NamedItemListBuilder>
        implements MessageOrBuilder {

    static final NamedItemList DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new NamedItemList();
        // Registered during class initialization, so lookups by class can find this instance.
        AbstractGeneratedMessage.registerDefaultInstance(NamedItemList.class, DEFAULT_INSTANCE);
    }

    private String name = "";
    private ProtoList<NamedItem> items = emptyProtoList();
    private int bitField;

    private NamedItemList() {
    }

    @Override
    protected final Object dynamicMethod(
            int method, Object arg0, Object arg1) {
        // Tracing the switch: method 1 returns byte 1, method 3 builds message info, method 4 a
        // new NamedItemList, method 5 a new builder, method 6 DEFAULT_INSTANCE. Any other value,
        // including 2, returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects =
                        {
                                "", "", "", NamedItem.class
                        };
                return newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 3:
                return new NamedItemList();
            case 4:
                return new NamedItemListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public final List<NamedItem> getItemsList() {
        return items;
    }

}
