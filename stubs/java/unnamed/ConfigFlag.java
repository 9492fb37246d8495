/*
 * Stand-in for a Play services configuration (Phenotype) flag, made by FlagFactory: with no configuration
 * service on this machine it answers its declared default.
 */
package unnamed;

import android.net.Uri;

public final class ConfigFlag<T> {
    private final Uri configUri;
    private final String name;
    private final T defaultValue;

    ConfigFlag(Uri configUri, String name, T defaultValue) {
        this.configUri = configUri;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return configUri + "#" + name;
    }
}
