/*
 * Package-private source of ConfigSettings, reached through a single getter.
 */
package unnamed;

interface ConfigSupplier {

    ConfigSettings getSettings();
}
