/*
 * Implements StickerLoader over GiphyStickerApi: lists trending or searched stickers by page and
 * downloads a sticker's file to disk. Network, I/O and HTTP failures from the API are translated
 * into ResolutionException variants, and responses are mapped from DTOs into StickerPage and
 * Sticker models.
 */
package com.fenriro.sdk.veui.data.stickers

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import retrofit2.HttpException
import unnamed.NetworkUnavailableException
import unnamed.ResolutionException
import unnamed.Sticker
import unnamed.StickerLoader
import unnamed.StickerPage
import unnamed.StickerPagination

internal class GiphyStickerLoader(
    private val giphyStickerApi: GiphyStickerApi,
) : StickerLoader {

    override suspend fun loadStickers(query: String, pageNumber: Int): StickerPage {
        return try {
            // An empty query selects the trending list; any non-empty text, even whitespace, goes
            // to search.
            if (query.isEmpty()) {
                giphyStickerApi.getTrending(pageNumber)
            } else {
                giphyStickerApi.search(query, pageNumber)
            }
        } catch (_: NetworkUnavailableException) {
            throw ResolutionException.NetworkUnavailable
        } catch (_: IOException) {
            throw ResolutionException.Failure
        } catch (_: HttpException) {
            throw ResolutionException.HttpError
        }.mapResponse()
    }

    override suspend fun loadStickerFile(target: File, stickerId: String) {
        val body = try {
            giphyStickerApi.downloadStickerFile(stickerId)
        } catch (_: NetworkUnavailableException) {
            throw ResolutionException.NetworkUnavailable
        } catch (_: IOException) {
            throw ResolutionException.Failure
        } catch (_: HttpException) {
            throw ResolutionException.HttpError
        }

        // Errors while reading the body or writing the file are reported as a failed resolution.
        try {
            val byteStream = ByteArrayInputStream(body.bytes())
            target.outputStream().use { outputFileStream ->
                byteStream.copyTo(outputFileStream)
            }
        } catch (_: IOException) {
            throw ResolutionException.Failure
        }
    }

    private fun StickerResponse.mapResponse(): StickerPage =
        StickerPage(
            stickers = data.mapNotNull { it.mapGif() },
            pagination = pagination?.mapPagination(),
        )

    /**
     * Entries lacking a preview URL or an original URL yield null and are dropped by mapNotNull in
     * mapResponse.
     */
    private fun StickerGifDTO.mapGif(): Sticker? =
        images
            .preview
            ?.url
            ?.let { urlPreview ->
                images.original?.url?.let { url ->
                    Sticker(
                        id = id,
                        previewUrl = urlPreview,
                        originalUrl = url,
                        title = title,
                    )
                }
            }

    private fun StickerPaginationDTO.mapPagination(): StickerPagination =
        StickerPagination(
            offset = offset,
            totalCount = totalCount,
            returnedCount = returnedCount,
        )
}
