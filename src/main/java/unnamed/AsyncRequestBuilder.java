/*
 * Static helpers pass a source configuration, plus the result of q(gt4.b, ASYNC) on an export
 * configuration, to the given builder's a method; createAsync starts from xl4.k.
 */
package unnamed;

public abstract class AsyncRequestBuilder<S extends AsyncRequestBuilder<S>> extends ft4<S> {

    protected AsyncRequestBuilder(yl4 sourceConfig, xl4 exportConfig) {
        super(sourceConfig, exportConfig);
    }

    public static <T extends ft4<T>> T createAsync(a<T> builder, yl4 sourceConfig) {
        return createWithConfig(builder, sourceConfig, xl4.k);
    }

    public static <T extends ft4<T>> T createWithConfig(
            a<T> builder,
            yl4 sourceConfig,
            xl4 exportConfig
    ) {
        return builder.a(sourceConfig, exportConfig.q(gt4.b, ((gt4.b) null).ASYNC));
    }
}
