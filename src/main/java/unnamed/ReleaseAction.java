/*
 * Singleton function that hands each input to a static Transforms.Transformer call and returns the
 * same object unchanged; the private constructor keeps INSTANCE the only instance.
 */
package unnamed;

/**
 * Hands its input to {@link Transforms.Transformer} and passes it through unchanged.
 */
public final class ReleaseAction implements Transforms.Transformer.Function {

    public static final ReleaseAction INSTANCE = new ReleaseAction();

    private ReleaseAction() {

    }

    @Override
    public Object apply(Object input) {
        Transforms.Transformer.access$2900(input);

        return input;
    }
}
