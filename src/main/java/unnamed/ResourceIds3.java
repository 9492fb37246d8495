/*
 * Arrays of attribute ids with named positions into them. Each numbered constant is an index into
 * the array with the same prefix, and the last three fields come from the generated R.styleable
 * class rather than from literals.
 */
package unnamed;

/**
 * Attribute id arrays and the indices into them.
 */
public final class ResourceIds3 {
    /**
     * Indices pair with arrays by prefix. TRIPLE_ATTRS_2 is 2 and selects the third of the three
     * ids in TRIPLE_ATTRS.
     */
    public static final int TRIPLE_ATTRS_0 = 0;
    public static final int TRIPLE_ATTRS_1 = 1;
    public static final int TRIPLE_ATTRS_2 = 2;
    public static final int PAIR_ATTRS_0 = 0;
    public static final int PAIR_ATTRS_1 = 1;
    public static final int EMPTY_ATTRS_0 = 0;
    public static final int EMPTY_ATTRS_1 = 1;
    public static final int EMPTY_ATTRS_2 = 2;
    public static final int EMPTY_ATTRS_3 = 3;
    public static final int EMPTY_ATTRS_4 = 4;
    public static final int EMPTY_ATTRS_5 = 5;
    public static final int EMPTY_ATTRS_6 = 6;
    public static final int EMPTY_ATTRS_7 = 7;
    public static final int EMPTY_ATTRS_8 = 8;
    public static final int EMPTY_ATTRS_9 = 9;
    /**
     * OCTET_ATTRS holds eight ids, so its indices run from 0 through 7.
     */
    public static final int OCTET_ATTRS_0 = 0;
    public static final int OCTET_ATTRS_1 = 1;
    public static final int OCTET_ATTRS_2 = 2;
    public static final int OCTET_ATTRS_3 = 3;
    public static final int OCTET_ATTRS_4 = 4;
    public static final int OCTET_ATTRS_5 = 5;
    public static final int OCTET_ATTRS_6 = 6;
    public static final int OCTET_ATTRS_7 = 7;
    public static final int SECOND_PAIR_ATTRS_0 = 0;
    public static final int SECOND_PAIR_ATTRS_1 = 1;
    public static final int SECOND_EMPTY_ATTRS_0 = 0;
    public static final int SECOND_EMPTY_ATTRS_1 = 1;
    public static final int SECOND_EMPTY_ATTRS_2 = 2;
    public static final int SECOND_EMPTY_ATTRS_3 = 3;
    public static final int SECOND_EMPTY_ATTRS_4 = 4;
    public static final int SECOND_EMPTY_ATTRS_5 = 5;
    public static final int SECOND_EMPTY_ATTRS_6 = 6;
    public static final int SECOND_EMPTY_ATTRS_7 = 7;
    public static final int SECOND_EMPTY_ATTRS_8 = 8;
    public static final int SECOND_EMPTY_ATTRS_9 = 9;

    public static final int[] TRIPLE_ATTRS = new int[]{2130968750, 2130969098, 2130969780};

    public static final int[] PAIR_ATTRS = new int[]{2130968755, 2130968756};

    public static final int[] EMPTY_ATTRS = new int[]{};

    public static final int[] OCTET_ATTRS = new int[]{2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199};

    public static final int[] SECOND_PAIR_ATTRS = new int[]{2130968866, 2130968867};

    public static final int[] SECOND_EMPTY_ATTRS = new int[]{};

    /** ThrobberView's attributes: the ring's stroke width and its gradient colour array. */
    public static final int[] ATTRS_THROBBER_VIEW = R.styleable.ThrobberView;
    /**
     * Positions of the stroke width and the colour array within ATTRS_THROBBER_VIEW, taken from
     * the same generated class so they stay in step with it.
     */
    public static final int ATTRS_STROKE_WIDTH = R.styleable.ThrobberView_throbberStrokeWidth;
    public static final int ATTRS_CIRCLE_COLORS = R.styleable.ThrobberView_throbberCircleColors;
}
