/*
 * Two constants, PACKAGE and CLASSIFIER, with ordinals in that order.
 */
package unnamed;

public enum DescriptorScope {
    PACKAGE, CLASSIFIER;
}
