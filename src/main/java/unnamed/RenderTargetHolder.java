/*
 * Component that also exposes an input source as a ClassId and an output target as a Name.
 */
package unnamed;

public interface RenderTargetHolder extends Component {
    ClassId getInputSource();
    Name getOutputTarget();
}
