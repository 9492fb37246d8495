/*
 * Describes a finished export: the video file, its pixel size and duration, and separate Uris for
 * the audio track and an interactive preview. It implements Parcelable by hand, so writeToParcel
 * and CREATOR.createFromParcel must stay in step field by field.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ExportedVideo(
    /** Exported video file. Not null */
    var fileUri: Uri,
    /** Width of the exported video file.*/
    val width: Int,
    /** Height of the exported video file.*/
    val height: Int,
    /** Separate file from [fileUri] containing audio track. Not null */
    val soundTrackUri: Uri,
    /** Interactive preview file, separate from [fileUri]. Not null */
    val interactivePreviewUri: Uri,
    /** Duration of the exported video.*/
    val durationMs: Long
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * The write order is fileUri, width, height, soundTrackUri, interactivePreviewUri, durationMs;
     * reading in any other order would shift every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(fileUri, flags)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeParcelable(soundTrackUri, flags)
        dest.writeParcelable(interactivePreviewUri, flags)
        dest.writeLong(durationMs)
    }

    companion object CREATOR : Parcelable.Creator<ExportedVideo> {
        /**
         * Each Uri is read with this class's loader and asserted non-null, so a parcel written
         * with a null Uri throws on read.
         */
        override fun createFromParcel(parcel: Parcel): ExportedVideo {
            return ExportedVideo(
                fileUri = parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                width = parcel.readInt(),
                height = parcel.readInt(),
                soundTrackUri = parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                interactivePreviewUri = parcel.readParcelable(ExportedVideo::class.java.classLoader)!!,
                durationMs = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ExportedVideo?> {
            return arrayOfNulls(size)
        }
    }
}
