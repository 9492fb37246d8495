/*
 * States of an export flow: idle, in progress with a cover, completed, succeeded with the exported
 * videos, or failed with a message. Success and Error implement Parcelable by hand, so each
 * CREATOR must read fields in exactly the order writeToParcel writes them.
 */
package com.fenriro.sdk.veui.ui

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class ExportResult {
    object Idle : ExportResult()

    /**
     * Event emits when export has been launched
     *
     * @param [preview] export cover [Uri]
     */
    data class Progress(val preview: Uri) : ExportResult()

    object Completed : ExportResult()

    /**
     * Event emits when export success
     *
     * @param [message] success message
     * @param [videoList] exported videos
     * @param [preview] export cover [Uri]
     * @param [additionalExportData] optional additional export data
     */
    data class Success(
        val message: String,
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val metaUri: Uri,
        val additionalExportData: Parcelable? = null
    ) : ExportResult(), Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write order is: message, video count, each video, preview, metaUri, then the
         * optional extra data. createFromParcel depends on this order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(message)
                writeInt(videoList.size)
                // Videos are written inline without a class tag, so the reader must rebuild them
                // with ExportedVideo.CREATOR directly.
                videoList.forEach { it.writeToParcel(out, flags) }
                writeParcelable(preview, flags)
                writeParcelable(metaUri, flags)
                writeParcelable(additionalExportData, flags)
            }
        }

        companion object {
            /**
             * Android looks up CREATOR by reflection when unparceling, which is why it is a
             * JvmField even though it looks unused.
             */
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<Success> {
                // The non-null assertions hold because message, preview and metaUri are non-null
                // properties when written. additionalExportData may come back null.
                override fun createFromParcel(parcel: Parcel): Success = Success(
                    message = parcel.readString()!!,
                    videoList = parcel.readInt().let { length ->
                        ArrayList<ExportedVideo>(length).apply {
                            repeat(length) {
                                add(ExportedVideo.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    preview = parcel.readParcelable<Uri>(Success::class.java.classLoader)!!,
                    metaUri = parcel.readParcelable<Uri>(Success::class.java.classLoader)!!,
                    additionalExportData = parcel.readParcelable(Success::class.java.classLoader)
                )

                override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Event emits when export caused error
     *
     * @param [message] error message
     */
    data class Error(val message: String) : ExportResult(), Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Only the message is written, matching the single readString in CREATOR.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(message)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = object : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error = Error(
                    message = parcel.readString()!!
                )

                override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
            }
        }
    }
}
