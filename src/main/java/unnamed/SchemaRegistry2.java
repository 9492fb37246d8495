/*
 * Keeps the lite schema and the full-runtime schema, which is loaded by reflection once when the
 * class initialises.
 */
package unnamed;

/** Holds the full-runtime schema, when it can be loaded, and the lite schema. */
final class SchemaRegistry2 {

  private static final InstanceSchema fullSchema = loadSchemaForFullRuntime();

  private static final InstanceSchema liteSchema = new InstanceSchema();

  static InstanceSchema getFullSchema() {
    return fullSchema;
  }

  static InstanceSchema getLiteSchema() {
    return liteSchema;
  }

  private static InstanceSchema loadSchemaForFullRuntime() {
    try {
      // Loading by class name lets this work without a compile-time link to that class.
      Class<?> clazz = Class.forName("com.google.protobuf.NewInstanceSchemaFull");
      return (InstanceSchema) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      // Any failure leaves the full schema null, so callers of getFullSchema must handle null.
      return null;
    }
  }
}
