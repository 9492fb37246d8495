/*
 * The graph a network is built into: the tensors in the order they were built, the inputs and
 * outputs as registered, and the layer operations in the order they run. The builders it hands out
 * add what they build here. The GL layers take the Android context and resources to load their
 * shaders from; whoever runs the network on a GL thread sets them before its layers are made.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public final class NetworkGraph {
    public Context context;
    public Resources resources;
    public final List<TextureParams> tensors = new ArrayList<>();
    public final List<InputBuilder> inputs = new ArrayList<>();
    public final List<OutputBuilder> outputs = new ArrayList<>();
    public final List<LayerOperation> operations = new ArrayList<>();

    public TensorBuilder newTensor() {
        return new TensorBuilder(this);
    }

    public InputBuilder newInput() {
        return new InputBuilder(this);
    }

    public OutputBuilder newOutput() {
        return new OutputBuilder(this);
    }

    public ConvBuilder newConvolution() {
        return new ConvBuilder(this);
    }
}
