/*
 * Creates a Module with the given flags, then applies the declaration block.
 */
package unnamed

fun createModule(
    createdAtStart: Boolean = false,
    override: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module = Module(_createdAtStart = createdAtStart, _override = override).apply(moduleDeclaration)
