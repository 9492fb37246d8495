/*
 * isNullable and isStarProjection default to false unless an implementation overrides them.
 */
package unnamed

interface TypeWithArguments : TypeAnnotated {

    val declarator: ClassId

    val isNullable: Boolean get() = false

    val arguments: Collection<Component>

    val isStarProjection: Boolean get() = false

    val capabilities: ClassReference
}
