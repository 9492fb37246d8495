package unnamed;

interface TypeRegistry {
    <T> Schema2<T> forType(Class<T> cls);
}
