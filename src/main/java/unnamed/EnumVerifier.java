/*
 * Singleton filter that accepts a number only when EnumLookup.findByNumber returns a non-null
 * match.
 */
package unnamed;

/** Verifies enums. */
final class EnumVerifier implements CodeFilter {
  static final CodeFilter INSTANCE = new EnumVerifier();

  private EnumVerifier() {}

  @Override
  public final boolean isDefined(int number) {
    return EnumLookup.findByNumber(number) != null;
  }
}
