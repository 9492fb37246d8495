/*
 * Substitutes a type by looking up its constructor. The factory builds a map-based substitutor
 * when the first parameter is reified and an index-based one otherwise. createFromMap builds the
 * map form directly, with approximate left false.
 */
package unnamed

abstract class TypeSubstitutor : TypeSubstitution2() {
    /**
     * Only the constructor decides the result; the key's own arguments are ignored.
     */
    override operator fun get(key: AbstractKotlinType): TypeProjection2? =
        getProjection(key.constructor)

    abstract fun getProjection(key: TypeConstructor): TypeProjection2?

    companion object TypeSubstitutorFactory {
        fun forKotlinType(kotlinType: AbstractKotlinType): TypeSubstitution2 =
            forTypeConstructor(kotlinType.constructor, kotlinType.arguments)

        @JvmStatic
        fun forTypeConstructor(
            typeConstructor: TypeConstructor,
            arguments: List<TypeProjection2>
        ): TypeSubstitution2 {
            val parameters = typeConstructor.parameters
            // Only the first parameter's flag is checked. An empty parameter list falls through to
            // IndexedTypeSubstitution.
            if (parameters.firstOrNull()?.isReified == true) {
                // Map each parameter's constructor to the argument at the same position
                return fromMapWithFlag(typeConstructor.parameters.map { it.typeConstructor }.zip(arguments).toMap())
            }

            return IndexedTypeSubstitution(parameters, arguments)
        }

        @JvmStatic
        fun createFromMap(map: Map<TypeConstructor, TypeProjection2>) =
            fromMapWithFlag(map)

        internal fun fromMapWithFlag(
            map: Map<TypeConstructor, TypeProjection2>,
            approximate: Boolean = false
        ): TypeSubstitutor = MapTypeSubstitutor(map, approximate)

        private class MapTypeSubstitutor(
            private val map: Map<TypeConstructor, TypeProjection2>,
            private val approximate: Boolean
        ) : TypeSubstitutor() {
            // Any constructor not in the map gives null.
            override fun getProjection(key: TypeConstructor): TypeProjection2? =
                map[key]

            override fun isEmpty(): Boolean = map.isEmpty()

            override fun approximate(): Boolean = approximate
        }
    }
}
