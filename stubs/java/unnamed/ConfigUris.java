/*
 * Library internal of Play services' flag configuration (Phenotype), written from MeasurementSessionFlags:
 * the content URI under which a package's flags are kept.
 */
package unnamed;

import android.net.Uri;

public final class ConfigUris {
    private ConfigUris() {
    }

    public static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
