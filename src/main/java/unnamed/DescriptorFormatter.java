/*
 * Turns the first count entries of parallel type, name and index arrays into a path string that
 * starts with '$'.
 */
package unnamed;

final class DescriptorFormatter {
    static String format(int count, int[] types, String[] names, int[] indices) {
        StringBuilder builder = new StringBuilder();
        builder.append('$');
        for (int i = 0; i < count; i++) {
            // Types 1–2 add [index], 3–5 add a dot and any non-null name, others add nothing; e.g.
            // types {3,1}, names {"items",null}, indices {0,2} give "$.items[2]".
            switch (types[i]) {
                case 1:
                case 2:
                    builder.append('[');
                    builder.append(indices[i]);
                    builder.append(']');
                    break;
                case 3:
                case 4:
                case 5:
                    builder.append('.');
                    if (names[i] != null) {
                        builder.append(names[i]);
                        break;
                    }
                    break;
            }
        }
        return builder.toString();
    }
}
