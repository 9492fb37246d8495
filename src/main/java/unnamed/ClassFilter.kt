/*
 * Adds clazz to this definition's secondary types, returning it for chaining.
 */
package unnamed

fun <T> BeanDefinition<T>.restrictToClass(clazz: EffectClass<*>): BeanDefinition<T> {
  secondaryTypes = secondaryTypes + clazz
  return this
}
