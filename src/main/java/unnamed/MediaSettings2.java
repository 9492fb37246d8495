/*
 * Message type with an int bits field and a PageInfo field, backed by one default instance built
 * in a static block that builders and parsing start from. getPageInfo returns PageInfo's default
 * instance while no page info is set.
 */
package unnamed;

public final class MediaSettings2 extends h72<MediaSettings2, MediaSettingsBuilder>
        implements mg1 {
    static final MediaSettings2 DEFAULT_INSTANCE;

    int bits;
    PageInfo pageInfo;

    static {
        MediaSettings2 mediaSettings = new MediaSettings2();
        DEFAULT_INSTANCE = mediaSettings;
        g(MediaSettings2.class, mediaSettings);
    }

    private MediaSettings2() {
    }

    public static MediaSettingsBuilder newBuilder() {
        return (MediaSettingsBuilder) DEFAULT_INSTANCE.m();
    }

    public static MediaSettings2 parseFrom(f62 data,
                                    v62 extensionRegistry) throws qf1 {
        return q(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    // Clears bits; the value argument is not used.
    static void resetBits(MediaSettings2 settings, int value) {
        settings.bits = 0;
    }

    static void setPageInfo(MediaSettings2 settings, PageInfo pageInfo) {
        // null check
        pageInfo.getClass();
        // Because getClass runs first, a null pageInfo throws NullPointerException and leaves the
        // field unchanged.
        settings.pageInfo = pageInfo;
    }

    public final PageInfo getPageInfo() {
        return this.pageInfo == null ? PageInfo.getDefaultInstance() : this.pageInfo;
    }

    public final int getBits() {
        return this.bits;
    }

    // Dispatches the runtime's per-message operations by index.
    @Override
    protected final Object l(int method, Object arg0, Object arg1) {
        // After the shift, method 1 returns byte 1, 3 the result of h72.f, 4 a new message, 5 a
        // new builder and 6 the default instance; 2 and other values return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = new Object[]{"", ""};
                return h72.f(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new MediaSettings2();
            case 4:
                return new MediaSettingsBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
