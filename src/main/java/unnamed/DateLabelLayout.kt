/*
 * Builds an int array by passing four labels to packChars. Two labels start at column 1, and two
 * are right-aligned against colCount, so the right-hand labels move with the given width.
 */
package unnamed

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.min

val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
val dateFormat = SimpleDateFormat("dd.MM.yyyy EE", Locale.ENGLISH)

/**
 * Public entry point that forwards colCount.
 */
fun buildLayout(colCount: Int): IntArray {
    return computeLayout(colCount)
}

private fun computeLayout(colCount: Int): IntArray {
    val result = ArrayList<Int>()

    val leftInfo = "CAMERA1"
    packChars(leftInfo, 1, 3, result)

    val playLabel = "PLAY "
    val rightInfo = playLabel + "\u007f"
    packChars(rightInfo, 1, 4, result)

    val nextLabel = "SOURCE"
    // The extra space leaves one free column after the label, so with colCount 40 it starts at
    // column 33.
    packChars(nextLabel, colCount - (nextLabel + " ").length, 3, result)

    // Right-aligned device model, cut from the left to the space left on the line
    val nameDev = Build.MODEL
    // " PLAY >" is 7 characters, so colCount 40 leaves 40-7-1-2 = 30.
    val freeSpace = colCount - " $playLabel>".length - 1 - 2
    val rightSideInfoLen = min(freeSpace, nameDev.length)
    // This keeps the last rightSideInfoLen characters of the model name.
    val secondLabel = nameDev.drop(nameDev.length - rightSideInfoLen)
    packChars(
        secondLabel,
        colCount - secondLabel.length,
        4,
        result
    )

    return result.toIntArray()
}
