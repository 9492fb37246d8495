/*
 * Builds a Request from a message that starts as Request's default instance. The getters read the
 * current message, and the one setter copies the message first when needsCopy is set.
 */
package unnamed;

public final class RequestBuilder extends AbstractMessageBuilder<Request, RequestBuilder> implements MessageView {

    private RequestBuilder() {
        super(Request.DEFAULT_INSTANCE);
    }

    RequestBuilder(RequestBuilderAccess access) {
        this();
    }

    public final String getText() {
        return ((Request) message).getText();
    }

    public final RequestBuilder setText(String str) {
        // The message is copied at most once before writing, and clearing the flag lets later
        // setters skip the copy.
        if (needsCopy) {
            copyMessage();
            needsCopy = false;
        }
        Request.access$3000((Request) message, str);
        return this;
    }

    public final boolean isActive() {
        return ((Request) message).isActive();
    }

    public final boolean isVisible() {
        return ((Request) message).isVisible();
    }

    public final boolean isLocked() {
        return ((Request) message).isLocked();
    }

    public final int getCount() {
        return ((Request) message).getCount();
    }
}
