/*
 * Stand-in for Play services' flag configuration (Phenotype), written from MeasurementSessionFlags: the
 * configuration service lives in Play services, which this machine does not have, so every flag made here
 * answers the default value it was declared with.
 */
package unnamed;

import android.net.Uri;

public final class FlagFactory {
    private final Uri configUri;

    public FlagFactory(Uri configUri) {
        this.configUri = configUri;
    }

    public ConfigFlag<Boolean> createBoolean(String name, boolean defaultValue) {
        return new ConfigFlag<>(configUri, name, defaultValue);
    }
}
