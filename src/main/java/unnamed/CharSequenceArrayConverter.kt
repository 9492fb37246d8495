/*
 * Converts a CharSequence array to and from a string through SpannedListCodec.
 */
package unnamed

import android.text.Spanned

object CharSequenceArrayConverter : Serializer<Array<CharSequence>, String> {
    override fun deserialize(value: String): Array<CharSequence> {
        return SpannedListCodec.parse(value).items.toTypedArray()
    }

    /**
     * isSpannedList is true if any element is Spanned, and false for an empty array.
     */
    override fun serialize(value: Array<CharSequence>): String {
        return SpannedListCodec(
            list = value.toList(),
            isSpannedList = value.any { it is Spanned }
        ).build()
    }
}
