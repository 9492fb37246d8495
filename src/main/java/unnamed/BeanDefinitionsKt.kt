/*
 * Adds a bean definition to a set and rejects a duplicate unless its options allow override.
 */
package unnamed

import java.util.HashSet

internal fun HashSet<BeanDefinition<*>>.addDefinition(bean: BeanDefinition<*>) {
    val added = add(bean)

    if (!added && !bean.options.override) throw DefinitionOverrideException("Definition '$bean' try to override existing definition." +
            " Please use override option to fix it")

    if (!added && bean.options.override) {
        // HashSet.add keeps the existing equal element, so removing it first makes the new bean
        // the stored one.
        remove(bean)
        add(bean)
    }

}
