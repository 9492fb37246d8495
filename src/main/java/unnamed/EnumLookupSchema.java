/*
 * Declares a Schema implementation for EnumLookup, with an empty body.
 */
package unnamed;

final class EnumLookupSchema implements Schema<EnumLookup> {}
