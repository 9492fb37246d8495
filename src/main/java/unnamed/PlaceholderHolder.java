/*
 * A final class with only a package-private no-argument constructor and no members.
 */
package unnamed;

final class PlaceholderHolder {
    PlaceholderHolder() {
    }
}
