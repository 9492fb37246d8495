/*
 * Turns NameResolver indexes into ClassId and Name values through its qualified-name and string
 * lookups.
 */
package unnamed

fun NameResolver.getClassId(index: Int): ClassId =
    ClassId.fromString(getQualifiedClassName(index), isLocalClassName(index))

fun NameResolver.getName(index: Int): Name =
    Name.guessByFirstCharacter(getString(index))
