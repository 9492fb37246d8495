package unnamed

import kotlin.reflect.KClass
import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName

/**
 * Class name, followed by "::" and the qualifier value when one is present.
 */
fun renderClassName(clazz: KClass<*>, qualifier: Qualifier?) =
        qualifier?.value?.let { febName -> "${clazz.getFullName()}::$febName" } ?: clazz.getFullName()
