/*
 * Resolves both map schemas once, at class load. The full schema is built reflectively from a
 * class name, and if loading or constructing it throws, it stays null for good. The lite schema is
 * always a plain MapSchema instance.
 */
package unnamed;

/**
 * Provides access to the map field schemas for the full and lite runtime.
 */
final class SchemaRegistry {
  private static final MapSchema FULL_SCHEMA;
  private static final MapSchema LITE_SCHEMA;

  static {
    MapSchema schema = null;
    try {
      schema = (MapSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor().newInstance();
    } catch (Exception ignore) {
      // full runtime is not available
    }
    FULL_SCHEMA = schema;
    LITE_SCHEMA = new MapSchema();
  }

  /**
   * Returns the full runtime schema, or null if it could not be loaded.
   */
  static MapSchema getFullSchema() {
    return FULL_SCHEMA;
  }

  static MapSchema getLiteSchema() {
    return LITE_SCHEMA;
  }
}
