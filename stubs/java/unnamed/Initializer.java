/*
 * Plain stand-in for a piece of the SDK's GL renderer internals that the camera render thread
 * builds once its GL state is ready; what it sets up is not in the tree, so building it does
 * nothing here.
 */
package unnamed;

public final class Initializer {
}
