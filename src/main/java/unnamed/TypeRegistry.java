/*
 * Looks up the schema for a given class, typed to that class.
 */
package unnamed;

interface TypeRegistry {
    <T> Schema<T> forType(Class<T> cls);
}
