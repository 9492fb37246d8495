/*
 * Exposes ExoPlayer's default container extractors through one shared factory object; the
 * constructor is private, so callers go through INSTANCE.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import android.net.Uri;

import java.util.Map;

/**
 * Extractors factory that returns the extractors provided by {@link DefaultExtractorsFactory}.
 */
public final class DefaultExtractors implements ExtractorsFactory {

    /**
     * Shared instance.
     */
    public static final DefaultExtractors INSTANCE = new DefaultExtractors();

    private DefaultExtractors() {
    }

    @Override
    public final Extractor[] createExtractors() {
        // Builds a fresh DefaultExtractorsFactory on each call and returns its extractor set.
        return new DefaultExtractorsFactory().createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The interface default ignores the URI and response headers and falls back to
        // createExtractors().
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
