/*
 * The styleable attribute sets the app's custom views read from their layout attributes.
 */
package unnamed;

public final class AppStyleables {
    /** CircleRectView: index 0 is the corner radius. */
    public static final int[] circleRectViewAttrs = R.styleable.CircleRectView;

    private AppStyleables() {
    }
}
