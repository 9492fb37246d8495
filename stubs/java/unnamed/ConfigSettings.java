/*
 * Stand-in for the ConfigSettings type that ConfigSupplier names (its source is not in the tree). ConfigSupplier only passes it
 * along, so it has no members.
 */
package unnamed;

public class ConfigSettings {
}
