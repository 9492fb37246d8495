/*
 * Builds a video file from an optional in-memory picture and a list of image files by turning each
 * into a full-frame image, attaching a timed effect chosen by its orientation, and rendering 30
 * frames per second of its duration toward the destination path in params. generate collects
 * slides and their durations into two index-aligned lists and picks a scaler. render then walks
 * the slides in order, keeping a running start time so that each slide's effect covers only its
 * own time window. Slide sources decode, rotate by EXIF orientation and resize images through the
 * shared BitmapScaler, whose CanvasScaler subclasses differ only in the destination rectangle they
 * compute.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.opengl.GLES20
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import java.util.concurrent.TimeUnit

object SlideshowMaker {

    @JvmStatic
    @Throws(IOException::class)
    fun generate(params: SlideShow) {
        // slides and slideTimes must stay index-aligned, because render reads slideTimes[i] as the
        // duration in milliseconds of slides[i]; every add to one needs a matching add to the
        // other.
        val slides = mutableListOf<SlideSource>()
        val slideTimes = mutableListOf<Long>()
        // The optional picture always becomes the first slide, and the file slides follow it in
        // their list order.
        params.picture?.let {
            slides += BitmapSlide(it.first, params.size)
            // setPicture takes the picture's duration in microseconds.
            slideTimes += TimeUnit.MICROSECONDS.toMillis(it.second)
        }
        params.slides?.forEach { slide ->
            slides += FileSlide(slide.first, params.size)
            slideTimes += slide.second
        }
        // Any scale mode other than SCALE_INSIDE and SCALE_BALANCED falls back to OutsideScaler.
        render(params, slides, slideTimes, when (params.scaleMode) {
            ScaleType.SCALE_INSIDE -> InsideScaler()
            ScaleType.SCALE_BALANCED -> BalancedScaler()
            else -> OutsideScaler()
        })
    }

    @JvmStatic
    @Throws(IOException::class)
    private fun render(
        params: SlideShow, slides: List<SlideSource>,
        slideTimesMs: List<Long>, scaler: BitmapScaler
    ) {
        Log.d("SlideShow", "Start making slideshow with size = ${params.size}")

        val width = params.size.width
        val height = params.size.height

        // 30 frames per second
        val frameDurationNanos =
            TimeUnit.SECONDS.toNanos(1).toDouble() / 30.0

        val eglCore = com.fenriro.sdk.core.gl.EglCore(null, 2)

        val windowSurface = com.fenriro.sdk.core.gl.EglWindowSurface(eglCore, width, height)
        windowSurface.makeCurrent()

        val maxTextureSize: Int = com.fenriro.sdk.core.gl.GlLog.createTexture()

        val audioClock = RealAudioClock()

        val mediaEncoderConfig = com.fenriro.sdk.core.encoding.MediaEncoderConfig(
            null,
            null,
            params.destFile.path,
            com.fenriro.sdk.core.encoding.AudioEncodeData.withEmptySources(Uri.EMPTY),
            audioClock,
            0L,
            1.0f,
            RecordingParams.createBaselineFormat(
                params.size,
                1.0f
            ),
            params.size
        )

        mediaEncoderConfig.prepare()
        val inputSurface = com.fenriro.sdk.core.gl.EglOutputSurface(
            eglCore,
            mediaEncoderConfig.getInputSurface(),
            false
        )

        inputSurface.makeCurrent()

        val effectsRepository = mutableListOf<VisualEffect>()
        val renderer =
            EffectRenderer.createDefault(
                effectsRepository,
                width, height
            )

        val viewport = com.fenriro.sdk.core.gl.Viewport(
            0,
            0, width, height
        )
        val mvpMatrix = com.fenriro.sdk.core.gl.GlLog.identityMatrix()

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glViewport(0, 0, width, height)
        com.fenriro.sdk.core.gl.GlLog.d("ViewPort")

        mediaEncoderConfig.start()

        // These are two independent toggles. Portrait slides alternate a zoom flag starting with
        // true, and landscape slides alternate a shift flag starting with false, so a portrait
        // slide never advances the landscape sequence.
        val zoom = Toggle(true)
        val shift = Toggle(false)

        // This is the running start of the current slide in milliseconds; with durations 2000 and
        // 3000 the slides cover 0–2000 and 2000–5000.
        var slideStartMs = 0
        var frameIndex = 0
        try {
        slides.forEachIndexed { index, slide ->
            val imageSize = slide.drawTo(maxTextureSize, scaler)

            val timeMs = slideTimesMs[index].toInt()
            val timeEndMs = slideStartMs + timeMs

            val start = TimeBundle(0, slideStartMs)
            val end = TimeBundle(0, timeEndMs)
            // The list grows by one effect per slide, each ranged from slideStartMs to timeEndMs,
            // and earlier effects are kept.
            effectsRepository += VisualEffect.getRanged(
                pickEffect(imageSize, timeMs, zoom, shift),
                start,
                slideStartMs, end, timeEndMs
            )

            // With animation disabled the list is still filled but is never passed through
            // setEffects.
            if (params.animationEnabled) {
                renderer.setEffects(effectsRepository)
            }

            // The frame count is the duration at 30 fps, rounded to the nearest frame: 2500 ms
            // gives 75, 1010 ms gives 30.3 → 30, and 1017 ms gives 30.51 → 31. A zero duration
            // renders no frames, but the slide is still drawn and its effect still added.
            val picturesCount =
                Math.round((slideTimesMs[index] / 1000.0).toDouble() * 30.0)

            var i = 0L
            // The post-increment makes the loop body run exactly picturesCount times.
            while (i++ < picturesCount) {
                // Timestamps come from the global frame counter, not from slide times, so they
                // never restart at a slide boundary; at about 33,333,333.33 ns per frame, frame 45
                // maps to 1,500,000,000 ns, or 1.5 s.
                val presentationTimeNs = (frameIndex * frameDurationNanos).toLong()
                if (params.debugEnabled) {
                    Log.d(
                        "SlideShow", "Process frame = $frameIndex time = ${
                            TimeUtil.nanosToSeconds(
                                presentationTimeNs
                            )
                        }"
                    )
                }
                // Each frame is bracketed by beginFrame and endFrame on the same clock that was
                // given to the encoder configuration.
                audioClock.beginFrame()

                renderer.drawWithoutMask(
                    TimeUtil.nanosToSeconds(presentationTimeNs).toFloat(),
                    maxTextureSize,
                    TimeBundle(0, TimeUtil.nanosToWholeMillis(presentationTimeNs)),
                    viewport,
                    mvpMatrix,
                    mvpMatrix,
                    0,
                    false
                )

                mediaEncoderConfig.drainVideo()
                inputSurface.setPresentationTime(presentationTimeNs)
                inputSurface.swapBuffers()

                audioClock.endFrame()
                // frameIndex advances only after a frame is submitted, which keeps timestamps
                // contiguous across slides.
                frameIndex++
            }
            // The next slide starts where this one ended, so effect windows neither overlap nor
            // leave gaps.
            slideStartMs = timeEndMs
        }
        } finally {
        mediaEncoderConfig.finish()
        mediaEncoderConfig.release()
        windowSurface.release()
        inputSurface.release()
        eglCore.prepareRelease()
        eglCore.releaseContext()
        }
    }

    /**
     * Height greater than width selects PortraitEffect; anything else, including a square, selects
     * LandscapeEffect. The duration is passed in whole seconds by integer division, so 2500 ms
     * becomes 2 and anything under 1000 ms becomes 0.
     */
    private fun pickEffect(size: Size, timeMs: Int, zoom: Toggle, shift: Toggle): DrawableSource =
        if (size.height > size.width) PortraitEffect(zoom.toggle(), timeMs / 1000) else LandscapeEffect(
            shift.toggle(),
            timeMs / 1000
        )


    /**
     * Each toggle returns its current value and then flips it, so successive calls on Toggle(true)
     * return true, false, true, and so on.
     */
    private class Toggle(value: Boolean) {
        private var state: Boolean = value

        fun toggle() = state.also {
            state = !state
        }
    }

    /**
     * Applies the EXIF orientation as a matrix; normal or unrecognised values return the input
     * bitmap itself. The flip cases rotate first and then mirror horizontally through postScale.
     * On success the input is recycled, so callers may use only the returned bitmap. On
     * OutOfMemoryError the unrotated input is returned and stays valid.
     */
    private fun rotateBitmap(orientation: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> return bitmap
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1F, 1F)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180F)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90F)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90F)
            else -> return bitmap
        }
        var resultBitmap: Bitmap

        try {
            // Filtering is on, and the result takes the transformed bounds, so rotating a
            // 4000x3000 bitmap by 90 degrees gives 3000x4000.
            resultBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )

            bitmap.recycle()

            return resultBitmap
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            return bitmap
        }
    }

    /**
     * Wraps an already-decoded bitmap. The scaler is called with recycle set to false, so the
     * caller's bitmap stays usable afterwards.
     */
    private class BitmapSlide(private val slide: Bitmap, private val videoSize: Size) :
        SlideSource {
        override fun drawTo(textureIndex: Int, scaler: BitmapScaler): Size {
            // An exact size match skips scaling; any other size produces a new viewport-sized
            // bitmap from the slide.
            if (slide.width == videoSize.width && slide.height == videoSize.height) {
                com.fenriro.sdk.core.gl.GlLog.loadBitmap(textureIndex, slide, false)
            } else {
                val scaled = scaler.scale(videoSize, slide, false)
                com.fenriro.sdk.core.gl.GlLog.loadBitmap(textureIndex, scaled, true)
            }
            // Returns the bitmap's own dimensions rather than the video size, and pickEffect uses
            // them to choose portrait or landscape.
            return Size(slide.width, slide.height)
        }
    }

    /**
     * Each drawTo decodes the image from the descriptor and then closes the descriptor through
     * use, so a second drawTo would read from a closed descriptor.
     */
    class FileSlide(private val parcelFd: ParcelFileDescriptor?, private val videoSize: Size) :
    SlideSource {
        @Throws(IOException::class)
        override fun drawTo(textureIndex: Int, scaler: BitmapScaler): Size {
            // A null descriptor fails with a RuntimeException rather than an IOException.
            if (parcelFd == null) throw RuntimeException("Error load image")
            parcelFd.use {
                val fileDescriptor = parcelFd.fileDescriptor
                val bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                    ?: throw IOException("Error load image")
                // The size is captured before EXIF rotation, so a 4000x3000 file tagged ROTATE_90
                // reports 4000x3000 even though it is drawn as 3000x4000.
                val size = Size(bitmap.width, bitmap.height)

                val exif =
                    ExifInterface(fileDescriptor)
                val orientation: Int =
                    exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )

                // rotateBitmap recycles the decoded bitmap whenever it rotates it, and the scaler
                // is told to recycle the rotated result, so only the viewport-sized output remains
                // afterwards.
                com.fenriro.sdk.core.gl.GlLog.loadBitmap(
                    textureIndex, scaler.scale(videoSize,
                        SlideshowMaker.rotateBitmap(
                        orientation, bitmap), true
                    ),
                    true
                )
                return size
            }
        }
    }

    interface BitmapScaler {
        fun scale(viewPort: Size, bitmap: Bitmap, recycle: Boolean): Bitmap
    }

    /**
     * Draws any source into a new viewport-sized ARGB_8888 bitmap filled opaque black. The source
     * is stretched into the computeRect rectangle, so viewport areas outside that rectangle stay
     * black and rectangle areas outside the viewport are cut off. When recycle is true, the source
     * is recycled after drawing.
     */
    abstract class CanvasScaler : BitmapScaler {
        final override fun scale(viewPort: Size, bitmap: Bitmap, recycle: Boolean): Bitmap {
            val result = Bitmap.createBitmap(viewPort.width, viewPort.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawARGB(255, 0, 0, 0)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            val rect = computeRect(viewPort, bitmap)
            canvas.drawBitmap(bitmap, null, rect, paint)
            if (recycle) bitmap.recycle()
            return result
        }

        abstract fun computeRect(viewPort: Size, bitmap: Bitmap): Rect

        /**
         * ratio is the source height divided by its width; the content fills the full viewport
         * width and is centred vertically. For a 1080x1920 viewport and ratio 0.75, the content is
         * 810 high, dy is 555 and the rect spans 555..1365. Content taller than the viewport gives
         * a negative dy and is cropped at top and bottom.
         */
        protected fun centerVertically(wh: Size, ratio: Float, rect: Rect) {
            val width = wh.width.toFloat()
            val height = wh.height.toFloat()
            val dy = (height - width * ratio) / 2
            rect.top = dy.toInt()
            rect.bottom = (height - dy).toInt()
        }

        /**
         * The content fills the full viewport height with width height/ratio and is centred
         * horizontally. For 1080x1920 and ratio 2.0, the width is 960, dx is 60 and the rect spans
         * 60..1020. Ratio 0.75 gives width 2560 and dx -740, so the sides are cropped.
         */
        protected fun centerHorizontally(wh: Size, ratio: Float, rect: Rect) {
            val width = wh.width.toFloat()
            val height = wh.height.toFloat()
            val dx = (width - height / ratio) / 2
            rect.left = dx.toInt()
            rect.right = (width - dx).toInt()
        }
    }

    /**
     * Chooses the fit from the source ratio alone and ignores the viewport shape. Below 1.6 it
     * fits width; from 1.6 to below 1.7777778, or above 2.0, it fits height; above 1.7777778 up to
     * 2.0 it fits width. A ratio exactly equal to 1.7777778f matches no branch, so the image is
     * stretched over the whole viewport.
     */
    class BalancedScaler : CanvasScaler() {
        override fun computeRect(viewPort: Size, bitmap: Bitmap): Rect {
            val rect = Rect(0, 0, viewPort.width, viewPort.height)
            val aspectRatio = bitmap.height.toFloat() / bitmap.width.toFloat()
            when {
                aspectRatio < 1.6f -> centerVertically(viewPort, aspectRatio, rect)
                aspectRatio < 1.7777778f || aspectRatio > 2.0f ->
                    centerHorizontally(viewPort, aspectRatio, rect)
                aspectRatio > 1.7777778f -> centerVertically(viewPort, aspectRatio, rect)
            }
            return rect
        }
    }

    /**
     * A source relatively wider than the viewport fits its width with black bars above and below;
     * a relatively taller one fits its height with bars at the sides. Equal ratios leave the full
     * rect.
     */
    class InsideScaler : CanvasScaler() {
        override fun computeRect(viewPort: Size, bitmap: Bitmap): Rect {
            val rect = Rect(0, 0, viewPort.width, viewPort.height)
            val aspectRatio = bitmap.height.toFloat() / bitmap.width.toFloat()
            val frameRatio = viewPort.height.toFloat() / viewPort.width.toFloat()
            when {
                aspectRatio < frameRatio -> centerVertically(viewPort, aspectRatio, rect)
                aspectRatio > frameRatio -> centerHorizontally(viewPort, aspectRatio, rect)
            }
            return rect
        }
    }

    /**
     * Fills the viewport by enlarging the side that would otherwise leave bars. A source
     * relatively wider than the frame fits its height and is cropped left and right; a relatively
     * taller one fits its width and is cropped top and bottom.
     */
    class OutsideScaler : CanvasScaler() {
        override fun computeRect(viewPort: Size, bitmap: Bitmap): Rect {
            val rect = Rect(0, 0, viewPort.width, viewPort.height)
            val aspectRatio = bitmap.height.toFloat() / bitmap.width.toFloat()
            val frameRatio = viewPort.height.toFloat() / viewPort.width.toFloat()
            when {
                aspectRatio < frameRatio -> centerHorizontally(viewPort, aspectRatio, rect)
                aspectRatio > frameRatio -> centerVertically(viewPort, aspectRatio, rect)
            }
            return rect
        }
    }

    interface SlideSource {
        /**
         * @return original media size
         */
        @Throws(IOException::class)
        fun drawTo(textureIndex: Int, scaler: BitmapScaler): Size
    }


}
