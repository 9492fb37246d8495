/*
 * Contract for turning a Payload into a ModelBase subtype chosen by the implementation.
 */
package unnamed;

public interface Converter<T extends ModelBase> {
    T convert(Payload payload);
}
