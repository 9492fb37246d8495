/*
 * Subclasses DefaultRenderersFactory and builds a DefaultAudioSink from the given context and flags,
 * passing itself as the AudioProcessorChain implementation. It also supplies a two-element
 * AudioProcessor array: a fresh SonicAudioProcessor set to the recording sample rate, and one
 * shared TeeAudioProcessor wrapping the listener.
 */
package com.fenriro.sdk.ve.player

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioProcessor
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.DefaultAudioSink
import com.google.android.exoplayer2.audio.SonicAudioProcessor
import com.google.android.exoplayer2.audio.TeeAudioProcessor
import unnamed.RecordingParams

class CustomRenderersFactory(
    context: Context,
    listener: TeeAudioProcessor.AudioBufferSink
) : DefaultRenderersFactory(context), DefaultAudioSink.AudioProcessorChain {

    /**
     * Created once per factory, so every array returned by getAudioProcessors() holds the same tee instance, while
     * its sonic processor is new on each call.
     */
    private val eventListener: TeeAudioProcessor = TeeAudioProcessor(listener)

    /**
     * The DefaultAudioSink.AudioProcessorChain overrides return their inputs unchanged, and getSkippedOutputFrameCount() always reports 0.
     */
    override fun getMediaDuration(positionUs: Long) = positionUs
    override fun applySkipSilenceEnabled(skipSilenceEnabled: Boolean) = skipSilenceEnabled

    override fun applyPlaybackParameters(playbackParameters: PlaybackParameters) = playbackParameters
    override fun getSkippedOutputFrameCount(): Long {
        return 0
    }

    override fun buildAudioSink(
        context: Context,
        enableExtensionRenderers: Boolean,
        enableDecoderFallback: Boolean,
        preferExtensionDecoders: Boolean
    ): AudioSink {
        // The Boolean preferExtensionDecoders is passed on as an Int: 1 when true, 0 when false.
        return DefaultAudioSink(
            AudioCapabilities.getCapabilities(context),
            this,
            enableExtensionRenderers,
            enableDecoderFallback,
            if (preferExtensionDecoders) 1 else 0
        )
    }

    override fun getAudioProcessors(): Array<AudioProcessor> {
        return arrayOf<AudioProcessor>(
            SonicAudioProcessor().apply {
                setOutputSampleRateHz(RecordingParams.getAudioSampleRate())
            },
            eventListener
        )
    }
}
