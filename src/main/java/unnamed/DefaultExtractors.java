package unnamed;

import android.net.Uri;

import java.util.Map;

/**
 * Extractors factory that returns the extractors provided by {@link ft0}.
 */
public final class DefaultExtractors implements hs0 {

    /**
     * Shared instance.
     */
    public static final DefaultExtractors INSTANCE = new DefaultExtractors();

    private DefaultExtractors() {
    }

    @Override
    public final cs0[] a() {
        return ft0.access$2900();
    }

    @Override
    public cs0[] b(Uri uri, Map map) {
        return gs0.a(this, uri, map);
    }
}
