/*
 * Exposes a number, a descriptor and whether the value is defined.
 */
package unnamed;

interface ValueHolder {
  int getNumber();

  Descriptor getDescriptor();

  boolean isDefined();
}
