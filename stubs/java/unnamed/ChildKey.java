/*
 * Library internal of Firebase Realtime Database (the name of a child in the data tree), written from the
 * database pieces: keys that read as 32-bit integers sort first, by number, then the others by text; a
 * minimum and a maximum key bound every other; ".priority" names a node's priority.
 */
package unnamed;

public final class ChildKey implements Comparable<ChildKey> {
    private static final ChildKey MIN_KEY = new ChildKey("[MIN_NAME]");
    private static final ChildKey MAX_KEY = new ChildKey("[MAX_KEY]");
    private static final ChildKey PRIORITY_KEY = new ChildKey(".priority");

    private final String key;

    private ChildKey(String key) {
        this.key = key;
    }

    public static ChildKey fromString(String key) {
        if (key.equals(MIN_KEY.key)) {
            return MIN_KEY;
        } else if (key.equals(MAX_KEY.key)) {
            return MAX_KEY;
        } else if (key.equals(PRIORITY_KEY.key)) {
            return PRIORITY_KEY;
        }
        return new ChildKey(key);
    }

    public static ChildKey getMinName() {
        return MIN_KEY;
    }

    public static ChildKey getMaxName() {
        return MAX_KEY;
    }

    public static ChildKey priorityKey() {
        return PRIORITY_KEY;
    }

    public String asString() {
        return key;
    }

    public boolean isPriorityChildName() {
        return this.equals(PRIORITY_KEY);
    }

    private Integer intValue() {
        if (key.length() > 11 || key.isEmpty() || (key.length() > 1 && (key.charAt(0) == '0'
                || (key.charAt(0) == '-' && key.charAt(1) == '0')))) {
            return null;
        }
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int compareTo(ChildKey other) {
        if (this == other) {
            return 0;
        } else if (this == MIN_KEY || other == MAX_KEY) {
            return -1;
        } else if (other == MIN_KEY || this == MAX_KEY) {
            return 1;
        }
        Integer mine = intValue();
        Integer theirs = other.intValue();
        if (mine != null) {
            if (theirs != null) {
                int cmp = Integer.compare(mine, theirs);
                return cmp == 0 ? Integer.compare(key.length(), other.key.length()) : cmp;
            }
            return -1;
        } else if (theirs != null) {
            return 1;
        }
        return key.compareTo(other.key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChildKey && key.equals(((ChildKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ChildKey(\"" + key + "\")";
    }
}
