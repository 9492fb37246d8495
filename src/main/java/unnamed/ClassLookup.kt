/*
 * Finds a class by reference or id and returns its session(), or null.
 */
package unnamed

fun ClassMapper.resolveByJavaClass(javaClass: ClassReference) =
    this.findClass(javaClass)?.session()

fun ClassMapper.resolveByClassId(classId: ClassId) = this.findClassByClassId(classId)?.session()
