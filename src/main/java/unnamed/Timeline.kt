/*
 * Holds one stack of visual effects and one of speed effects, and makes them Parcelable by writing
 * each stack as a single Serializable. removeByType returns a filtered copy and leaves the
 * receiver unchanged. equals and hashCode use both stacks, so two timelines are equal only when
 * they hold equal effects in the same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Stack

/** Holds the visual and speed effect stacks. */
class Timeline(
    val visualStack: Stack<VisualEffect> = Stack(),
    val speedStack: Stack<SpeedEffect> = Stack(),
) : Parcelable {
    /** Returns a copy without the effects of the given type. */
    fun removeByType(type: Int): Timeline {
        // Both stacks are copied into new stacks before filtering, so removal never touches this
        // timeline's stacks. The effect objects themselves are shared between the original and the
        // copy.
        return Timeline(
            Stack<VisualEffect>().apply { addAll(this@Timeline.visualStack) },
            Stack<SpeedEffect>().apply { addAll(this@Timeline.speedStack) },
        ).apply {
            // Inside apply, visualStack and speedStack refer to the new copy's stacks, so only the
            // copy is filtered.
            visualStack.removeAll { it.effect.type == type }
            speedStack.removeAll { it.effect.type == type }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write order must match createFromParcel, which reads the visual stack first and then the
        // speed stack.
        out.writeSerializable(visualStack)
        out.writeSerializable(speedStack)
    }

    override fun toString(): String {
        return "Effects(visualStack=$visualStack, speedStack=$speedStack)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Timeline) return false

        if (visualStack != other.visualStack) return false
        if (speedStack != other.speedStack) return false

        return true
    }

    override fun hashCode(): Int {
        var result = visualStack.hashCode()
        result = 31 * result + speedStack.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<Timeline> {
                override fun createFromParcel(parcel: Parcel): Timeline {
                    return Timeline(
                        parcel.readSerializable() as Stack<VisualEffect>,
                        parcel.readSerializable() as Stack<SpeedEffect>,
                    )
                }

                override fun newArray(size: Int): Array<Timeline?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
