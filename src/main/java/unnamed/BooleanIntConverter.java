/*
 * Carries a boolean in an int field of a Message: true as 1, false as 0; any positive int reads
 * back as true.
 */
package unnamed;

public final class BooleanIntConverter {

    private BooleanIntConverter() {
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }
}
