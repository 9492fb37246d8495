/*
 * Supplies a locale together with a flag saying whether it is enabled.
 */
package unnamed;

import java.util.Locale;

public interface LocaleProvider {

  boolean isEnabled();

  Locale getLocale();
}
