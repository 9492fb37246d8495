/*
 * Builds request specs from a list of RequestItem values and makes the default JSON
 * RequestEncoder.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

abstract public class DataRequestSpec {
    @NonNull
    public static DataRequestSpec create(@NonNull List<RequestItem> items) {
        return new ListDataRequestSpec(items);
    }

    @NonNull
    public static com.google.firebase.encoders.DataEncoder createDefaultConfig() {
        JsonEncoderBuilder jsonEncoderBuilder = new JsonEncoderBuilder();
        // The shared RequestEncoderConfig.CONFIG is applied before indentation is set, so indented
        // output is always switched on.
        jsonEncoderBuilder.configure(RequestEncoderConfig.CONFIG);
        jsonEncoderBuilder.setIndentOutput(true);
        return jsonEncoderBuilder.build();
    }

    @NonNull
    public abstract List<RequestItem> getItems();
}
