/*
 * Adds clazz to this definition's secondary types, returning it for chaining.
 */
package unnamed

import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition

fun <T> BeanDefinition<T>.restrictToClass(clazz: KClass<*>): BeanDefinition<T> {
  secondaryTypes = secondaryTypes + clazz
  return this
}
