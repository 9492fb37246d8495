package unnamed

/**
 * Class name, followed by "::" and the qualifier value when one is present.
 */
fun renderClassName(clazz: EffectClass<*>, qualifier: Qualifier?) =
        qualifier?.value?.let { febName -> "${fullClassName(clazz)}::$febName" } ?: fullClassName(clazz)
