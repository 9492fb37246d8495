/*
 * Looks up default qualifiers for a target; a null or unmapped target yields null.
 */
package unnamed

import java.util.EnumMap

class QualifierDefaults(
    val defaultQualifiers: EnumMap<QualifierTarget, JavaDefaultQualifiers>
) {
    fun getQualifier(type: QualifierTarget?): JavaDefaultQualifiers? =
        defaultQualifiers[type]
}
