/*
 * One gallery thumbnail row: the content it shows, whether it is locked, and whether it is
 * selected.
 */
package com.fenriro.sdk.cameraui.ui.widget

import unnamed.ContentItem

data class GalleryResource(
    val content: ContentItem,
    val isLocked: Boolean,
    val isSelected: Boolean
)
