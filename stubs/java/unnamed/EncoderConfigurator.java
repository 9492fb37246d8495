/*
 * Library internal of firebase-encoders-json (the hook that registers a set of encoders on a builder),
 * written from JsonEncoderBuilder.configure: gets the builder to register its encoders on.
 */
package unnamed;

public interface EncoderConfigurator {
    void configure(Configurable<?> config);
}
