package unnamed;

import androidx.annotation.NonNull;

/**
 * Allows registering configurers for extension classes.
 */
public interface Configurable<T extends Configurable<T>> {
    /** Registers a configurer for the given extension class. */
    @NonNull
    <ExtensionT> T registerExtension(
            @NonNull Class<ExtensionT> extensionClass, @NonNull com.google.firebase.encoders.ObjectEncoder<? super ExtensionT> t);
}
