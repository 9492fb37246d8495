/*
 * Decides whether one rc5 descriptor overrides another by comparing names and the ck5.a flag.
 */
package unnamed

internal class OverridabilityChecker : qr5 {
    override fun a() = qr5.a.BOTH

    override fun b(
        superDescriptor: cb5,
        subDescriptor: cb5,
        subClassDescriptor: gb5?
    ): qr5.b {
        if (subDescriptor !is rc5 || superDescriptor !is rc5) {
            return qr5.b.UNKNOWN
        }

        if (subDescriptor.name != superDescriptor.name) {
            return qr5.b.UNKNOWN
        }

        // Only when both are rc5 with the same name and ck5.a holds for both is the result
        // OVERRIDABLE.
        if (ck5.a(subDescriptor) && ck5.a(superDescriptor)) {
            return qr5.b.OVERRIDABLE
        }

        // If exactly one side passes ck5.a, the result is INCOMPATIBLE; if neither passes, it is
        // UNKNOWN.
        return if (ck5.a(subDescriptor) || ck5.a(superDescriptor)) {
            qr5.b.INCOMPATIBLE
        } else {
            qr5.b.UNKNOWN
        }
    }
}
