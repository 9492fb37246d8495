/*
 * Joins several strings into one byte array, sizing it from the summed char counts and then
 * copying each char in order.
 */
package unnamed

object StringBytes {

    // Concatenates the strings, keeping only the low byte of each char.
    @JvmStatic
    fun toBytes(vararg strings: String): ByteArray {
        var stringsSize = 0
        strings.forEach {
            stringsSize += it.length
        }
        val byteArray = ByteArray(stringsSize)
        var index = 0
        for (string in strings) {
            for (char in string) {
                // A char above 0xFF loses its high byte, so 0x0141 is stored as 0x41.
                byteArray[index++] = char.code.toByte()
            }
        }
        return byteArray
    }

}
