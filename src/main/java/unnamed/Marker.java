package unnamed;

/**
 * An empty package-private interface with no members, usable only as a type tag.
 */
interface Marker {}
