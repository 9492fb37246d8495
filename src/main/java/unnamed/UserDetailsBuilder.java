/*
 * Builds a UserDetails message on top of ProtoBuilder, starting from the default instance;
 * setStringValue writes into the instance and returns this builder for chaining.
 */
package unnamed;

public final class UserDetailsBuilder extends ProtoBuilder<UserDetails, UserDetailsBuilder> implements ProtoMessageOrBuilder {
    private UserDetailsBuilder() {
        super(UserDetails.DEFAULT_INSTANCE);
    }

    public final UserDetailsBuilder setStringValue(String string) {
        // A built message is copied before it is changed
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        UserDetails.setStringValue(instance, string);
        return this;
    }

}
