/*
 * Turns observed trim results into calls on overridable hooks. Success goes to onProgress, Idle
 * goes to onSuccess, and Failure is mapped to a Failure with a localized message before it reaches
 * showFailure. Each value is consumed as it arrives, and null or other results are ignored. The
 * base hooks do nothing, so subclasses override only the ones they need.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import androidx.lifecycle.Observer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import unnamed.ConsumableValue
import unnamed.InvalidMediaException
import unnamed.ResetRequiredException
import unnamed.R.string as StringIds
import unnamed.UnsupportedMediaException
import unnamed.VideoTrimmerViewModel

internal open class VideoErrorObserver(
    context: Context,
    private val minVideoDurationMs: Long,
    private val maxVideoDurationMs: Long
) : Observer<ConsumableValue<VideoTrimmerViewModel.TrimResult>> {

    /**
     * Held weakly so the observer does not keep the context alive; once the context is gone, every
     * message becomes null.
     */
    private val contextRef = WeakReference(context)

    /**
     * Reset-required errors carry no message and set requireReset, and any unlisted exception gets
     * the default error text.
     */
    private fun convertToFailure(e: Exception?) = when (e) {
        is UnsupportedMediaException -> Failure(contextRef.get()?.getString(StringIds.unsupportedMediaError), false)
        is InvalidMediaException -> {
            // Durations are truncated to whole seconds, so a limit of 1500 ms shows as 1.
            contextRef.get()
                ?.getString(
                    StringIds.invalidMediaDurationError,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                    TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                )
                .let {
                    Failure(it, false)
                }
        }
        is ResetRequiredException -> Failure(null, true)
        else -> Failure(contextRef.get()?.getString(StringIds.defaultError), false)
    }

    override fun onChanged(value: ConsumableValue<VideoTrimmerViewModel.TrimResult>?) {
        when (val t = value?.consume()) {
            is VideoTrimmerViewModel.TrimResult.Success -> onProgress(t)
            is VideoTrimmerViewModel.TrimResult.Idle -> onSuccess()
            is VideoTrimmerViewModel.TrimResult.Failure -> showFailure(convertToFailure(t.reason))
            else -> {}
        }
    }

    open fun onSuccess() {}
    open fun onProgress(success: VideoTrimmerViewModel.TrimResult.Success) {}
    open fun showFailure(failure: Failure) {}

    internal data class Failure(val message: String?, val requireReset: Boolean)
}
