/*
 * A singleton access visibility for protected static members, shown as protected with an inline
 * note and normalized to plain protected.
 */
package unnamed;

public final class ProtectedStaticModifier extends Visibility {

    public static final ProtectedStaticModifier INSTANCE = new ProtectedStaticModifier();

    private ProtectedStaticModifier() {
        super("protected_static", true);
    }

    @Override
    public String getDisplayName() {
        return "protected/*protected static*/";
    }

    @Override
    public Visibility normalize() {
        return Visibilities.Protected.INSTANCE;
    }
}
