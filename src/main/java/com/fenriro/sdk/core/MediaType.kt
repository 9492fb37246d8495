/*
 * Sorts files into video, picture, audio or unknown by matching an extension against each type's
 * format set.
 */
package com.fenriro.sdk.core

import java.io.File
import java.util.Locale
import android.webkit.MimeTypeMap

enum class MediaType(val supportedFormats: Set<String>) {
    VIDEO(setOf("mp4", "mov")),
    PICTURE(setOf("jpg", "gif", "heic", "raf", "nef", "cr2", "jpeg", "png", "bmp")),
    AUDIO(setOf("mp3", "aac", "wav", "ogg", "m4a", "flac")),
    UNKNOWN(emptySet());

    companion object {
        @JvmStatic
        fun findType(fileName: String): MediaType {
            // Lowercasing with an English locale makes "Clip.MOV" match "mov" whatever the device
            // locale is, so findType("Clip.MOV") returns VIDEO.
            val fileExtension = File(fileName).extension.lowercase(Locale.ENGLISH)
            // Checks run video, then picture, then audio. No extension appears in two sets, so the
            // order never changes the result. An unlisted or missing extension gives UNKNOWN.
            return when {
                VIDEO.supportedFormats.contains(fileExtension) -> VIDEO
                PICTURE.supportedFormats.contains(fileExtension) -> PICTURE
                AUDIO.supportedFormats.contains(fileExtension) -> AUDIO
                else -> UNKNOWN
            }
        }

        @JvmStatic
        fun findTypeByMimeType(mimeType: String): MediaType {
            // The mime type is mapped to an extension first, and that extension is matched as it
            // is, without lowercasing.
            val extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            return when {
                VIDEO.supportedFormats.contains(extensionFromMimeType) -> VIDEO
                PICTURE.supportedFormats.contains(extensionFromMimeType) -> PICTURE
                AUDIO.supportedFormats.contains(extensionFromMimeType) -> AUDIO
                else -> UNKNOWN
            }
        }
    }
}
