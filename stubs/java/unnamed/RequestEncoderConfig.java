/*
 * Library internal of transport-backend-cct (the encoder set of the batched log request), written from
 * DataRequestSpec.createDefaultConfig: a batch is written as {"logRequest": [items]}; an item has no fields here
 * (see RequestItem), so each is written as an empty object.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;

final class RequestEncoderConfig {
    static final EncoderConfigurator CONFIG = config -> {
        ObjectEncoder<DataRequestSpec> batch = (spec, context) -> context.add("logRequest", spec.getItems());
        config.registerExtension(DataRequestSpec.class, batch);
        config.registerExtension(ListDataRequestSpec.class, batch);
        config.registerExtension(RequestItem.class, (item, context) -> { });
    };

    private RequestEncoderConfig() {
    }
}
