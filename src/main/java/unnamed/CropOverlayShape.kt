/*
 * Four two-layer layouts, each turning a screen size and a camera texture size into a pixel
 * rectangle and an optional clip path for a CAMERA layer and an EXTRA layer. A caller adjusts a
 * shape with withAction and then asks createDrawPlan for a DrawPlan. The plan holds layouter
 * lambdas that read the shape's action and mirrored state only when they run, so later withAction
 * calls also change plans that were built earlier. getActions reports the offered modes together
 * with the current action. Equality ignores all of this state and compares only the icon and
 * string resource ids.
 */
package unnamed

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import androidx.annotation.Px

/**
 * Each subclass is a ShapeBuilder carrying fixed icon and string resources. The equals and
 * hashCode at the end of this class are built from those two resources.
 */
sealed class CropOverlayShape(
    override val iconRes: Int,
    override val stringRes: Int
) : ShapeBuilder {

    /**
     * Splits the screen into top and bottom halves. The camera layer and the extra layer always
     * get opposite halves, because their layouters pass mirrored and !mirrored.
     */
    class DefaultShape : CropOverlayShape(
        iconRes = R.drawable.ic_shape_default,
        stringRes = R.string.shape_default
    ) {
        /**
         * Holds the last action that was not SwapVertical. Only the EXTRA layouter reads it, and
         * only through a comparison with Fill, so any other stored action lays out the same way as
         * Fit.
         */
        private var action: ActionHandler = ModeAction.Fill
        /**
         * getActions unions this set with the current action. A set drops duplicates, so while the
         * action is Fit or Fill the result is these three entries.
         */
        private val modes = setOf(
            ModeAction.SwapVertical,
            ModeAction.Fit,
            ModeAction.Fill
        )
        /**
         * Toggled by SwapVertical and never written through action, so swapping keeps the current
         * Fit or Fill choice.
         */
        private var mirrored: Boolean = false

        /**
         * Returns this, so calls can be chained. Applying SwapVertical twice restores the original
         * halves.
         */
        override fun withAction(action: ActionHandler): ShapeBuilder = also {
            if (action == ModeAction.SwapVertical) {
                mirrored = !mirrored
            } else {
                this.action = action
            }
        }

        /**
         * The camera layer always uses cameraOnTop = true. The extra layer uses it only in Fill
         * mode and takes the opposite half.
         */
        override fun createDrawPlan(): DrawPlan {
            return DrawPlan(
                specItems = listOf(
                    DrawSpec(
                        layerFrom = Layer.CAMERA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildShape(
                                physicalScreenSize = screenSize,
                                cameraTextureSize = cameraTextureSize,
                                cameraOnTop = true,
                                mirrored = mirrored
                            )
                        }
                    ),
                    DrawSpec(
                        layerFrom = Layer.EXTRA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildShape(
                                physicalScreenSize = screenSize,
                                cameraTextureSize = cameraTextureSize,
                                cameraOnTop = action == ModeAction.Fill,
                                mirrored = !mirrored
                            )
                        }
                    )
                )
            )
        }

        /**
         * Scales the texture into a slot that is the full screen width and half the screen height,
         * then centres it there. Any overflow is cropped by the clip path.
         */
        private fun buildShape(
            physicalScreenSize: Size,
            cameraTextureSize: Size,
            cameraOnTop: Boolean,
            mirrored: Boolean
        ): PipParamsSourceDrawData {
            val physicationHeightAdjusted = physicalScreenSize.height / 2f
            val physicationWidthAdjusted = physicalScreenSize.width.toFloat()
            val widthScale: Float
            val heightScale: Float
            // Picks the axis to match. Example: screen 1080x2400 gives a 1080x1200 slot. A
            // 1920x1080 texture with cameraOnTop fills the height, giving 2133.3x1200, which
            // overflows. With !cameraOnTop it fills the width, giving 1080x607.5, which fits.
            if ((cameraTextureSize.width >= cameraTextureSize.height && cameraOnTop) ||
                (cameraTextureSize.width < cameraTextureSize.height && !cameraOnTop)
            ) {
                heightScale = physicationHeightAdjusted
                widthScale =
                    physicationHeightAdjusted / cameraTextureSize.height * cameraTextureSize.width
            } else {
                widthScale = physicationWidthAdjusted
                heightScale =
                    physicationWidthAdjusted / cameraTextureSize.width * cameraTextureSize.height
            }
            // The rectangle starts at the origin with the scaled size, and the next offset places
            // it.
            val normalizedPreviewRect = RectF(
                0f,
                0f,
                widthScale,
                heightScale
            )

            // Multiplies the half height, choosing the half that mirrored.toInt() selects.
            val offset = mirrored.toInt()
            // The x term goes negative when the video is wider than the slot, so the overflow
            // splits evenly: (1080 - 2133.3) / 2 = -526.7.
            normalizedPreviewRect.offset(
                (physicationWidthAdjusted - widthScale) / 2f,
                physicationHeightAdjusted * offset +
                        (physicationHeightAdjusted - heightScale) / 2f
            )
            val rect = Rect()
            // roundOut expands outward to whole pixels, so videoRect can be up to one pixel larger
            // than the float rectangle on each side.
            normalizedPreviewRect.roundOut(rect)

            // Path coordinates live in the shape's own 0..widthScale by 0..heightScale space, not
            // in screen space.
            val clipPath = Path().apply {
                // Half the overflow per axis, clamped at zero. In the 2133.3-wide example the clip
                // spans 526.7..1606.7, which is the slot-sized window at the centre of the video.
                // When the video is smaller than the slot, the diffs are zero and the clip
                // rectangle is the full slot size from the origin.
                val diffWidth = (widthScale - physicationWidthAdjusted).coerceAtLeast(0f) / 2f
                val diffHeight = (heightScale - physicationHeightAdjusted).coerceAtLeast(0f) / 2f
                addRect(
                    diffWidth,
                    diffHeight,
                    physicationWidthAdjusted + diffWidth,
                    physicationHeightAdjusted + diffHeight,
                    Path.Direction.CW
                )
            }
            // PathShape is given widthScale and heightScale as its standard size, so the path
            // scales with the bounds it is drawn into.
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = PathShape(clipPath, widthScale, heightScale)
            )
        }

        override fun getActions(): Set<ActionHandler> = modes + action
    }

    /**
     * Splits the screen into left and right halves chosen by mirrored. Each slot is half the width
     * and half the height, centred vertically.
     */
    class BottomShape : CropOverlayShape(
        iconRes = R.drawable.ic_shape_bottom,
        stringRes = R.string.shape_bottom
    ) {
        private var action: ActionHandler = ModeAction.Fill
        private val modes = setOf(
            ModeAction.SwapHorizontal,
            ModeAction.Fit,
            ModeAction.Fill
        )
        private var mirrored: Boolean = false

        override fun withAction(action: ActionHandler): ShapeBuilder = also {
            if (action == ModeAction.SwapHorizontal) {
                mirrored = !mirrored
            } else {
                this.action = action
            }
        }

        override fun createDrawPlan(): DrawPlan {
            return DrawPlan(
                specItems = listOf(
                    DrawSpec(
                        layerFrom = Layer.CAMERA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildShape(
                                physicalScreenSize = screenSize,
                                cameraTextureSize = cameraTextureSize,
                                cameraOnTop = true,
                                mirrored = mirrored
                            )
                        }
                    ),
                    DrawSpec(
                        layerFrom = Layer.EXTRA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildShape(
                                physicalScreenSize = screenSize,
                                cameraTextureSize = cameraTextureSize,
                                cameraOnTop = action == ModeAction.Fill,
                                mirrored = !mirrored
                            )
                        }
                    )
                )
            )
        }

        private fun buildShape(
            physicalScreenSize: Size,
            cameraTextureSize: Size,
            cameraOnTop: Boolean,
            mirrored: Boolean
        ): PipParamsSourceDrawData {
            // The height used here is the full screen height. It only drives vertical centring and
            // the diffHeight clamp.
            val physicationHeightAdjusted = physicalScreenSize.height.toFloat()
            val physicationWidthAdjusted = physicalScreenSize.width / 2f
            // The half width scaled by the screen's aspect ratio, which is half the screen height.
            // Example: 540 / 1080 * 2400 = 1200.
            val physicalShapeHeight =
                physicationWidthAdjusted / physicalScreenSize.width * physicalScreenSize.height
            val widthScale: Float
            val heightScale: Float

            // Same cover-or-fit choice as DefaultShape, but the fill branch matches the 1200-tall
            // slot height. Example: a 1920x1080 texture with cameraOnTop becomes 2133.3x1200.
            if ((cameraTextureSize.width >= cameraTextureSize.height && cameraOnTop) ||
                (cameraTextureSize.width < cameraTextureSize.height && !cameraOnTop)
            ) {
                heightScale = physicalShapeHeight
                widthScale =
                    physicalShapeHeight / cameraTextureSize.height * cameraTextureSize.width
            } else {
                widthScale = physicationWidthAdjusted
                heightScale =
                    physicationWidthAdjusted / cameraTextureSize.width * cameraTextureSize.height
            }
            val normalizedPreviewRect = RectF(
                0f,
                0f,
                widthScale,
                heightScale
            )
            // The first term selects the half; the second centres the video inside it. In the
            // example it is 540 * mirrored.toInt() - 796.7. The vertical offset is (2400 - 1200) /
            // 2 = 600.
            val horizontalOffset =
                physicationWidthAdjusted * mirrored.toInt() + (physicationWidthAdjusted - widthScale) / 2f
            val verticalOffset = (physicationHeightAdjusted - heightScale) / 2f
            normalizedPreviewRect.offset(horizontalOffset, verticalOffset)
            val rect = Rect()
            normalizedPreviewRect.roundOut(rect)

            val clipPath = Path().apply {
                // Half the horizontal overflow against the half-width slot: 796.7 in the example,
                // so the clip spans 796.7..1336.7.
                val diffWidth = (widthScale - physicationWidthAdjusted).coerceAtLeast(0f) / 2f
                // Measured against the full screen height, so it stays zero unless the video is
                // taller than the whole screen. The clip height is always physicalShapeHeight.
                val diffHeight =
                    (heightScale - physicationHeightAdjusted).coerceAtLeast(0f) / 2f
                addRect(
                    diffWidth,
                    diffHeight,
                    physicationWidthAdjusted + diffWidth,
                    physicalShapeHeight + diffHeight,
                    Path.Direction.CW
                )
            }
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = PathShape(clipPath, widthScale, heightScale)
            )
        }

        override fun getActions(): Set<ActionHandler> = modes + action
    }

    /**
     * The camera layer covers the whole screen unclipped. The extra layer is a small circle or
     * rounded rectangle anchored at the start and top offsets. The context is read only to fill in
     * default pixel values from dimension resources.
     */
    class CornerShape
    @Suppress("unused")
    constructor(
        context: Context,
        private val physicalScreenSize: Size,
        @Px
        private val topOffsetPx: Float = context.resources
            .getDimension(R.dimen.corner_shape_top_offset),
        @Px
        private val startOffsetPx: Float = context.resources
            .getDimension(R.dimen.corner_shape_start_offset),
        @Px
        private val videoRadiusPx: Float = context.resources
            .getDimension(R.dimen.corner_shape_video_radius)
    ) : CropOverlayShape(
        iconRes = R.drawable.ic_shape_corner,
        stringRes = R.string.shape_corner
    ) {
        // Starts as Circle. withAction stores any action unfiltered, and the check happens only
        // when the EXTRA layouter runs.
        private var action: ActionHandler = ModeAction.Circle
            private set
        private val modes = setOf(
            ModeAction.RoundedRect,
            ModeAction.Circle
        )

        // Has no swap mode, so every action simply replaces the current one.
        override fun withAction(action: ActionHandler): ShapeBuilder = also {
            this.action = action
        }

        override fun createDrawPlan(): DrawPlan {
            return DrawPlan(
                specItems = listOf(
                    DrawSpec(
                        layerFrom = Layer.CAMERA,
                        layouter = { screenSize, _ ->
                            PipParamsSourceDrawData(
                                videoRect = Rect(0, 0, screenSize.width, screenSize.height),
                                shape = null
                            )
                        }
                    ),
                    DrawSpec(
                        layerFrom = Layer.EXTRA,
                        layouter = { screenSize, cameraTextureSize ->
                            when (action) {
                                // Circle selects buildCameraShape and RoundedRect selects
                                // buildExtraShape. Any other action throws
                                // IllegalArgumentException at layout time, not when withAction is
                                // called.
                                ModeAction.Circle -> buildCameraShape(
                                    screenSize,
                                    cameraTextureSize
                                )
                                ModeAction.RoundedRect -> buildExtraShape(
                                    screenSize,
                                    cameraTextureSize
                                )
                                else -> throw IllegalArgumentException("Not supported mode")
                            }
                        }
                    )
                )
            )
        }

        // Sizes the shape from 40% of the screen width for landscape textures, or of the screen
        // height for portrait ones. It then clips a fully rounded square of the shorter side at
        // its centre.
        private fun buildCameraShape(
            screenSize: Size,
            cameraTextureSize: Size
        ): PipParamsSourceDrawData {
            val contentHeightFraction = 0.4f
            val physicationWidthAdjusted = if (cameraTextureSize.width >= cameraTextureSize.height) {
                screenSize.width
            } else {
                screenSize.height
            }
            // Example: screen 1080x2400 with a 1920x1080 texture gives a height of 0.4 * 1080 =
            // 432 and a width of 432 / 1080 * 1920 = 768.
            val physicalShapeHeight = physicationWidthAdjusted * contentHeightFraction
            val physicalShapeWidth =
                physicalShapeHeight / cameraTextureSize.height * cameraTextureSize.width
            val diffWidth: Float
            val diffHeight: Float
            // The diffs centre a square whose side is the shorter edge. In the example diffWidth =
            // 384 - 216 = 168, so the visible square spans 168..600 horizontally.
            if (physicalShapeWidth >= physicalShapeHeight) {
                diffHeight = 0f
                diffWidth = physicalShapeWidth / 2f - physicalShapeHeight / 2f
            } else {
                diffHeight = physicalShapeHeight / 2f - physicalShapeWidth / 2f
                diffWidth = 0f
            }
            val normalizedPreviewRect = RectF(
                0f,
                0f,
                physicalShapeWidth,
                physicalShapeHeight
            )
            // The PointF is passed to applyOffsets and then read, so the code relies on that call
            // updating it in place. This converts the offsets from physicalScreenSize into
            // screenSize space.
            val layerOffsets = PointF(startOffsetPx, topOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            // The first two terms give the left edge of a region with the physical screen's aspect
            // ratio, scaled to screenSize's height and centred horizontally. For equal sizes they
            // cancel to zero. Subtracting the diffs puts the visible square, not the shape bounds,
            // at the offsets.
            normalizedPreviewRect.offset(
                screenSize.width / 2f -
                        screenSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f +
                        layerOffsets.x - diffWidth,
                layerOffsets.y - diffHeight
            )

            val clipPath = Path().apply {
                // A corner radius equal to the full shape height makes the square fully rounded,
                // so the visible result is a circle of the shorter side.
                addRoundRect(
                    diffWidth,
                    diffHeight,
                    physicalShapeWidth - diffWidth,
                    physicalShapeHeight - diffHeight,
                    physicalShapeHeight,
                    physicalShapeHeight,
                    Path.Direction.CW
                )
            }
            val rect = Rect()
            normalizedPreviewRect.roundOut(rect)
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = PathShape(clipPath, physicalShapeWidth, physicalShapeHeight)
            )
        }

        // A rounded rectangle with the texture's aspect ratio. It is half the screen width wide
        // for landscape textures, or 30% of the screen height tall for portrait ones.
        private fun buildExtraShape(
            screenSize: Size,
            cameraTextureSize: Size
        ): PipParamsSourceDrawData {
            val radius = videoRadiusPx
            // The converted radius can differ per axis. Landscape uses its x component and
            // portrait uses its y component.
            val layerCornerRadius = PointF(radius, radius).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }

            val heightScale: Float
            val cornerRadius: Float
            val widthScale: Float
            if (cameraTextureSize.width >= cameraTextureSize.height) {
                // Example: 1080x2400 with a 1920x1080 texture gives 540x303.75. A 1080x1920
                // texture instead takes the other branch: 720 tall and 720 / 1920 * 1080 = 405
                // wide.
                widthScale = screenSize.width * 0.5f
                heightScale =
                    widthScale / cameraTextureSize.width * cameraTextureSize.height
                cornerRadius = layerCornerRadius.x
            } else {
                val scaleHeight = 0.3f
                heightScale = scaleHeight * screenSize.height
                widthScale = heightScale / cameraTextureSize.height * cameraTextureSize.width
                cornerRadius = layerCornerRadius.y
            }
            val normalizedPreviewRect = RectF(
                0f,
                0f,
                widthScale,
                heightScale
            )
            val layerOffsets = PointF(startOffsetPx, topOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            // Same horizontal anchoring as buildCameraShape. It needs no diff correction, because
            // the clip fills the whole shape.
            normalizedPreviewRect.offset(
                screenSize.width / 2f -
                        screenSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f +
                        layerOffsets.x,
                layerOffsets.y
            )
            val clipPath = Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    widthScale,
                    heightScale,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
            }
            val rect = Rect()
            normalizedPreviewRect.roundOut(rect)
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = PathShape(clipPath, widthScale, heightScale)
            )
        }

        override fun getActions(): Set<ActionHandler> = modes + action
    }

    /**
     * A camera square at the top or bottom, chosen by mirrored, with the extra layer's rectangle
     * filling the space on the other side. The extra rectangle has no clip.
     */
    class CameraPreviewShape
    @Suppress("unused")
    constructor(
        context: Context,
        private val physicalScreenSize: Size,
        @Px
        private val topOffsetPx: Float = context.resources
            .getDimension(R.dimen.camera_preview_top_offset),
        @Px
        private val bottomOffsetPx: Float = context.resources
            .getDimension(R.dimen.camera_preview_bottom_offset),
        @Px
        private val centerOffsetPx: Float = context.resources
            .getDimension(R.dimen.camera_preview_center_offset),
        @Px
        private val cameraVideoRadiusPx: Float = context.resources
            .getDimension(R.dimen.camera_preview_video_radius)
    ) : CropOverlayShape(
        iconRes = R.drawable.ic_shape_camera_preview,
        stringRes = R.string.shape_camera_preview
    ) {
        // Holds Circle or RoundedRect. Only the Circle comparison is read, so any other stored
        // action behaves as RoundedRect.
        private var action: ActionHandler = ModeAction.Circle
        private val modes = setOf(
            ModeAction.SwapVertical,
            ModeAction.RoundedRect,
            ModeAction.Circle
        )
        // Toggled by SwapVertical, which moves the camera square between the top offset and the
        // bottom offset and moves the extra rectangle to match.
        private var mirrored: Boolean = false

        override fun withAction(action: ActionHandler): ShapeBuilder = also {
            if (action == ModeAction.SwapVertical) {
                mirrored = !mirrored
            } else {
                this.action = action
            }
        }

        override fun createDrawPlan(): DrawPlan {
            return DrawPlan(
                specItems = listOf(
                    DrawSpec(
                        layerFrom = Layer.CAMERA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildCameraShape(
                                screenSize = screenSize,
                                cameraTextureSize = cameraTextureSize
                            )
                        }
                    ),
                    DrawSpec(
                        layerFrom = Layer.EXTRA,
                        layouter = { screenSize, cameraTextureSize ->
                            buildExtraShape(
                                screenSize = screenSize,
                                cameraTextureSize = cameraTextureSize
                            )
                        }
                    )
                )
            )
        }

        // The rectangle is heightScale wide and widthScale tall. The clip is a heightScale-sided
        // square centred on it.
        private fun buildCameraShape(
            screenSize: Size,
            cameraTextureSize: Size
        ): PipParamsSourceDrawData {
            val layerOffsets = PointF(.0f, topOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val layerBottomOffsets = PointF(.0f, bottomOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val layerCornerRadius = PointF(cameraVideoRadiusPx, cameraVideoRadiusPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val normalizedPreviewRect: RectF
            val heightScale = screenSize.width * 0.5f
            // Example: screen width 1080 and a 1920x1080 texture give heightScale = 540 and
            // widthScale = 540 / 1920 * 1080 = 303.75.
            val widthScale = heightScale / cameraTextureSize.width * cameraTextureSize.height
            normalizedPreviewRect = RectF(
                0f,
                0f,
                heightScale,
                widthScale
            )
            // x centres the half-width rectangle. y places a heightScale-tall square either at the
            // converted top offset or with its bottom edge at the converted bottom offset above
            // the screen's bottom.
            normalizedPreviewRect.offset(
                (screenSize.width - heightScale) / 2f,
                mirrored.let { mirrored ->
                    if (!mirrored) {
                        return@let layerOffsets.y
                    }
                    screenSize.height - layerBottomOffsets.y - heightScale
                }
            )
            // For Circle the radius is the full side, which gives fully rounded corners. Otherwise
            // the converted radius's x component is used.
            val cameraCornerRadius = if (action == ModeAction.Circle) {
                heightScale
            } else {
                layerCornerRadius.x
            }
            // Shifts the rectangle so its centre matches the centre of the heightScale square
            // chosen above. Example: (540 - 303.75) / 2 = 118.125.
            val verticalShift =
                normalizedPreviewRect.width() / 2f - normalizedPreviewRect.height() / 2f
            normalizedPreviewRect.offset(
                .0f,
                verticalShift
            )
            val clipPath = Path().apply {
                moveTo(heightScale, widthScale)
                // Square of the frame width, centred vertically in the shape
                val shiftedTop = widthScale + verticalShift
                // The vertical edges are 421.875 and -118.125 in the example. That is a 540-tall
                // span centred on 151.875, the middle of the 303.75-tall shape.
                addRoundRect(
                    .0f,
                    shiftedTop,
                    heightScale,
                    shiftedTop - heightScale,
                    cameraCornerRadius,
                    cameraCornerRadius,
                    Path.Direction.CW
                )
            }
            val rect = Rect()
            normalizedPreviewRect.roundOut(rect)
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = PathShape(clipPath, heightScale, widthScale)
            )
        }

        // Places the extra layer's rectangle in the space the camera square leaves. The camera
        // square's side is cameraHeight, half the screen width.
        private fun buildExtraShape(
            screenSize: Size,
            cameraTextureSize: Size
        ): PipParamsSourceDrawData {
            val layerOffsets = PointF(.0f, topOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val layerOffsetsCenter = PointF(.0f, centerOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val layerBottomOffsets = PointF(.0f, bottomOffsetPx).also {
                LayoutOffsetTransformer.applyOffsets(physicalScreenSize, it, screenSize)
            }
            val cameraHeight = screenSize.width * 0.5f
            // Landscape textures span the full width with an aspect-matched height. Portrait
            // textures take all the remaining height. Example: 2400 - 540 with zero offsets gives
            // 1860.
            val heightScale = if (cameraTextureSize.width >= cameraTextureSize.height) {
                screenSize.width.toFloat() / cameraTextureSize.width * cameraTextureSize.height
            } else {
                screenSize.height - cameraHeight -
                        layerOffsets.y - layerBottomOffsets.y - layerOffsetsCenter.y
            }
            // Not mirrored: the rectangle starts below the top-placed square plus the centre gap.
            // Mirrored: it ends just above the bottom-placed square. Example: 2400 - 540 - 1860 =
            // 0.
            val top = mirrored.let { mirrored ->
                if (mirrored) {
                    return@let screenSize.height - layerBottomOffsets.y - layerOffsetsCenter.y -
                            cameraHeight - heightScale
                }
                cameraHeight + layerOffsets.y + layerOffsetsCenter.y
            }
            val normalizedPreviewRect = if (cameraTextureSize.width >= cameraTextureSize.height) {
                val widthScale = screenSize.width.toFloat()
                RectF(
                    0f,
                    top,
                    widthScale,
                    heightScale + top
                )
            } else {
                // The portrait width follows the texture's aspect ratio and is centred
                // horizontally. Example: 1860 / 1920 * 1080 = 1046.25, so left = 16.875.
                val widthScale = heightScale / cameraTextureSize.height * cameraTextureSize.width
                val left = (screenSize.width - widthScale) / 2f
                RectF(
                    left,
                    top,
                    widthScale + left,
                    heightScale + top
                )
            }

            val rect = Rect()
            normalizedPreviewRect.roundOut(rect)
            // A null shape means this layer is laid out as a plain rectangle with no clip path.
            return PipParamsSourceDrawData(
                videoRect = rect,
                shape = null
            )
        }

        override fun getActions(): Set<ActionHandler> = modes + action
    }

    /**
     * Because each subclass always passes the same resources, two instances of one subclass always
     * compare equal, whatever their action, mirrored state or constructor arguments.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CropOverlayShape) return false

        if (iconRes != other.iconRes) return false
        return stringRes == other.stringRes
    }

    /**
     * Combines the same two fields that equals compares, so equal shapes always hash alike.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + stringRes
        return result
    }
}
