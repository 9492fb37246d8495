/*
 * Resource ids of the camera overlay's styleable attributes, pointed at R.
 */
package unnamed

/**
 * CameraOverlayView is the overlay's styleable attribute array, and every other property is an
 * index into the TypedArray that obtainStyledAttributes returns for that array. None of those
 * indexes is a resource id in its own right. The value found at an index is whatever the layout,
 * style or theme set for that attribute. The properties are plain vals, read from R when the
 * object is first used.
 */
object StyleableIds {
    /**
     * Pass this array to obtainStyledAttributes; the indexes below are only valid for the
     * TypedArray obtained with it.
     */
    val CameraOverlayView = R.styleable.CameraOverlayView

    /**
     * Read the value through the TypedArray, with getDrawable, getColor and the like; handed to
     * Resources as an id, the index would not name this attribute's value.
     */
    val CameraOverlayView_beautyActiveIcon = R.styleable.CameraOverlayView_beautyActiveIcon

    val CameraOverlayView_beautyIcon = R.styleable.CameraOverlayView_beautyIcon

    val CameraOverlayView_bottomFadeGradient = R.styleable.CameraOverlayView_bottomFadeGradient

    val CameraOverlayView_closeIcon = R.styleable.CameraOverlayView_closeIcon

    val CameraOverlayView_closePanelIcon = R.styleable.CameraOverlayView_closePanelIcon

    val CameraOverlayView_colorEffectsActiveIcon = R.styleable.CameraOverlayView_colorEffectsActiveIcon

    val CameraOverlayView_colorEffectsIcon = R.styleable.CameraOverlayView_colorEffectsIcon

    val CameraOverlayView_deleteLastIcon = R.styleable.CameraOverlayView_deleteLastIcon

    val CameraOverlayView_effectsListBackground = R.styleable.CameraOverlayView_effectsListBackground

    val CameraOverlayView_flashlightActiveIcon = R.styleable.CameraOverlayView_flashlightActiveIcon

    val CameraOverlayView_flashlightIcon = R.styleable.CameraOverlayView_flashlightIcon

    val CameraOverlayView_galleryBackground = R.styleable.CameraOverlayView_galleryBackground

    val CameraOverlayView_galleryCornerRadius = R.styleable.CameraOverlayView_galleryCornerRadius

    val CameraOverlayView_galleryPlaceholderIcon = R.styleable.CameraOverlayView_galleryPlaceholderIcon

    val CameraOverlayView_maskActiveIcon = R.styleable.CameraOverlayView_maskActiveIcon

    val CameraOverlayView_maskIcon = R.styleable.CameraOverlayView_maskIcon

    val CameraOverlayView_musicActiveIcon = R.styleable.CameraOverlayView_musicActiveIcon

    val CameraOverlayView_musicIcon = R.styleable.CameraOverlayView_musicIcon

    val CameraOverlayView_musicIconPosition = R.styleable.CameraOverlayView_musicIconPosition

    val CameraOverlayView_muteMicActiveIcon = R.styleable.CameraOverlayView_muteMicActiveIcon

    val CameraOverlayView_muteMicIcon = R.styleable.CameraOverlayView_muteMicIcon

    val CameraOverlayView_pipActiveIcon = R.styleable.CameraOverlayView_pipActiveIcon

    val CameraOverlayView_pipIcon = R.styleable.CameraOverlayView_pipIcon

    val CameraOverlayView_recordButtonBottomMargin = R.styleable.CameraOverlayView_recordButtonBottomMargin

    val CameraOverlayView_showTrackNameAsDescription = R.styleable.CameraOverlayView_showTrackNameAsDescription

    val CameraOverlayView_speedPickerBackground = R.styleable.CameraOverlayView_speedPickerBackground

    /**
     * Each speed icon is its own attribute, so a style can set some and leave others unset; the
     * TypedArray then reports no value at an unset index.
     */
    val CameraOverlayView_speedX05Icon = R.styleable.CameraOverlayView_speedX05Icon

    val CameraOverlayView_speedX1Icon = R.styleable.CameraOverlayView_speedX1Icon

    val CameraOverlayView_speedX2Icon = R.styleable.CameraOverlayView_speedX2Icon

    val CameraOverlayView_speedX3Icon = R.styleable.CameraOverlayView_speedX3Icon

    val CameraOverlayView_switchActiveIcon = R.styleable.CameraOverlayView_switchActiveIcon

    val CameraOverlayView_switchCameraFlag = R.styleable.CameraOverlayView_switchCameraFlag

    val CameraOverlayView_switchIcon = R.styleable.CameraOverlayView_switchIcon

    val CameraOverlayView_timelinePosition = R.styleable.CameraOverlayView_timelinePosition

    val CameraOverlayView_topFadeGradient = R.styleable.CameraOverlayView_topFadeGradient
}
