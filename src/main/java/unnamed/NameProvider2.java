/*
 * Supplies a name, and EMPTY is a shared instance whose name is always null.
 */
package unnamed;

public interface NameProvider2 {
    String getName();

    NameProvider2 EMPTY = new NameProvider2() {
        @Override
        public String getName() {
            return null;
        }

    };
}
