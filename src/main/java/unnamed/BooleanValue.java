/*
 * Holds a boolean constant together with the Node context it came from; equality and hashing use
 * both, while ordering uses only the boolean.
 */
package unnamed;

/**
 * Represents an instance of a bool .
 *
 */
public class BooleanValue extends Value<BooleanValue> {

    private final boolean value;

    /**
     * Create a new boolean constant with the given context.
     *
     * @param value    The value of the constant.
     * @param context  The context of the constant.
     */
    public BooleanValue(Boolean value,  Node context) {
        super(context);
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        this.value = value;
    }

    @Override
    public BooleanValue withContext( Node context) {
        // Returns a new object with the same value; this one is left unchanged.
        return new BooleanValue(value, context);
    }

    @Override
    public boolean equals( Object obj) {
        if (!(obj instanceof BooleanValue))
            return false;

       BooleanValue other = (BooleanValue) obj;
        // Equal only when both the boolean and the context match, so the same constant from two
        // different contexts is unequal.
        return value == other.value && context.equals(other.context);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Adds the context hash so that hashing agrees with equals, which also compares context.
        return (value ? 1 : 0) + context.hashCode();
    }

    @Override
    protected Type getType() {
        return Type.Boolean;
    }

    @Override
    public  String describe( Node.Format format) {
        return prefix(format) + "boolean:" + value;
    }

    @Override
    protected int compareValue(BooleanValue other) {
        // Orders false before true: comparing false with true gives -1, and true with true gives
        // 0. Context is ignored here.
        return value == other.value ? 0 : value ? 1 : -1;
    }
}
