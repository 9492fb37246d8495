/*
 * Builds the editor's set of action buttons from an inflated layout and lets callers show, hide or
 * mark each action as applied. Construction reads a pair of icons for each action from styleable
 * attributes, positions a guideline from theme and resource dimensions, and aligns the button
 * container according to the theme's title position. Each set...Applied method swaps a button's
 * icon to the matching entry of its pair and sets its activated state; each setSupports method
 * switches a button between VISIBLE and GONE. Buttons are looked up by id on every call, so the
 * inflated layout must contain all of them.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import com.fenriro.sdk.core.ui.widget.TitledImageView
import unnamed.R.attr as AttrIds
import unnamed.R.dimen as DimenRes2
import unnamed.R.id as IdRes2
import unnamed.IntDefaultRes
import unnamed.R.layout as LayoutRes2
import unnamed.R.styleable as StyleableRes
import unnamed.getLayoutInflater
import unnamed.getThemeDimensionFromAttr
import unnamed.getThemeIntFromAttr
import unnamed.toInt

class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each icon array holds two drawable ids: index 0 for the plain icon and index 1 for the
     * applied one. The setters index them with applied.toInt(), so that conversion must give 0 for
     * false and 1 for true.
     */
    private val colorEffectsIcons: IntArray
    private val visualEffectsIcons: IntArray
    private val timeEffectsIcons: IntArray
    private val musicIcons: IntArray
    private val textIcons: IntArray
    private val stickerIcons: IntArray
    private val attachLinkIcons: IntArray
    private val interactionIcons: IntArray
    private val maskIcons: IntArray

    init {
        // Inflates into this view itself, so every button and the guideline found later are
        // children of this layout.
        context.getLayoutInflater().inflate(LayoutRes2.view_editor_actions, this)

        val attributes = context.obtainStyledAttributes(attrs, StyleableRes.EditorActionsView)

        // Attributes left unset fall back to IntDefaultRes.defaultIcon through resolveResourceId.
        colorEffectsIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_colorEffectsIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_colorEffectsAppliedIcon)
        )

        visualEffectsIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_visualEffectsIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_visualEffectsAppliedIcon)
        )

        timeEffectsIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_timeEffectsIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_timeEffectsAppliedIcon)
        )

        musicIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_musicIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_musicAppliedIcon)
        )

        textIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_textIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_textAppliedIcon)
        )

        stickerIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_stickerIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_stickerAppliedIcon)
        )

        attachLinkIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_attachLinkIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_attachLinkAppliedIcon)
        )

        interactionIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_interactionIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_interactionAppliedIcon)
        )

        maskIcons = intArrayOf(
            attributes.resolveResourceId(StyleableRes.EditorActionsView_maskIcon),
            attributes.resolveResourceId(StyleableRes.EditorActionsView_maskAppliedIcon)
        )

        val verticalPadding = context.getThemeDimensionFromAttr(
            AttrIds.editorActionsViewStyle,
            AttrIds.editorActionsVerticalPadding,
            context.resources.getDimensionPixelSize(
                DimenRes2.editor_actions_vertical_padding
            )
        )
        val barvatarSize = context.resources.getDimensionPixelSize(
            DimenRes2.editor_barvatar_size
        )

        // The guideline begins at half the padding plus the barvatar size. With 16 px padding and
        // a 40 px barvatar it begins at 48 px. Integer division drops the half pixel of an odd
        // padding, so 15 px gives 47.
        findViewById<androidx.constraintlayout.widget.Guideline>(IdRes2.editorActionsGuideline)
            .setGuidelineBegin(
                verticalPadding / 2 + barvatarSize
            )

        // The title position defaults to NONE; only BOTTOM changes the alignment below.
        val titlePosition = context.getThemeIntFromAttr(
            AttrIds.editorActionsViewStyle,
            AttrIds.editorActionsTitlePosition,
            TitledImageView.DescriptionPosition.NONE.id
        )

        alignActionButtons(
            TitledImageView.DescriptionPosition.fromId(
                titlePosition
            )
        )

        // Recycled only after every icon has been read, because a recycled TypedArray must not be
        // used.
        attributes.recycle()
    }

    /**
     * With titles at the bottom, the container is centred and tied to the guideline at both start
     * and end. Otherwise it keeps start gravity and only its start is tied.
     */
    private fun alignActionButtons(titlePosition: TitledImageView.DescriptionPosition) {
        val set: ConstraintSet

        val destId: Int
        val guideline: View

        if (titlePosition == TitledImageView.DescriptionPosition.BOTTOM) {
            findViewById<LinearLayout>(IdRes2.editorActionsContainer).apply {
                gravity = android.view.Gravity.CENTER
            }
            set = ConstraintSet()
            set.clone(this)
            // Only the bottom layout ties the container's end to the guideline as well.
            set.connect(
                findViewById<LinearLayout>(
                    IdRes2.editorActionsContainer
                ).id,
                ConstraintSet.END,
                findViewById<androidx.constraintlayout.widget.Guideline>(IdRes2.editorActionsGuideline).id,
                ConstraintSet.END
            )
            // destId and guideline refer to the same views in both branches; only the gravity and
            // the extra end link differ.
            destId = findViewById<LinearLayout>(
                IdRes2.editorActionsContainer
            ).id
            guideline = findViewById<Guideline>(
                IdRes2.editorActionsGuideline
            )
        } else {
            findViewById<LinearLayout>(IdRes2.editorActionsContainer).apply {
                gravity = android.view.Gravity.START
            }
            set = ConstraintSet()
            set.clone(this)
            destId = findViewById<LinearLayout>(
                IdRes2.editorActionsContainer
            ).id
            guideline = findViewById<Guideline>(
                IdRes2.editorActionsGuideline
            )
        }

        set.connect(destId, ConstraintSet.START, guideline.id, ConstraintSet.START)
        // applyTo replaces this layout's constraints with those in the set, which is why the set
        // starts as a clone of the current ones.
        set.applyTo(this)
    }

    /**
     * Falls back to the default icon when the attribute holds no resource.
     */
    private fun TypedArray.resolveResourceId(attrIndex: Int): Int =
        getResourceId(attrIndex, IntDefaultRes.defaultIcon)

    fun setAttachLinkApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorAttachLinkEffectsBtn
        ).apply {
            setImageResource(attachLinkIcons[applied.toInt()])
            // The activated state lets state-list drawables and colours on the button follow the
            // applied flag along with the swapped icon.
            isActivated = applied
        }
    }

    fun setColorEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorLutsEffectsBtn
        ).apply {
            // The colour-effects icon pair is shown on editorLutsEffectsBtn.
            setImageResource(colorEffectsIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setInteractionEffectApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorInteractionsBtn
        ).apply {
            setImageResource(interactionIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setMaskEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorMaskEffectsBtn
        ).apply {
            setImageResource(maskIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setMusicApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorMusicBtn
        ).apply {
            setImageResource(musicIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setStickerApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorStickersBtn
        ).apply {
            setImageResource(stickerIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setSupportsAttachLinkEffects(supported: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        findViewById<View>(IdRes2.editorAttachLinkEffectsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsColorEffects(supported: Boolean) {
        findViewById<View>(IdRes2.editorLutsEffectsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsConfigView(supported: Boolean) {
        // The config button only has a visibility toggle; it has no icon pair and no applied
        // state.
        findViewById<View>(IdRes2.editorViewConfigBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsInteractions(supported: Boolean) {
        findViewById<View>(IdRes2.editorInteractionsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsMaskEffects(supported: Boolean) {
        findViewById<View>(IdRes2.editorMaskEffectsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsMusicMixer(supported: Boolean) {
        findViewById<View>(IdRes2.editorMusicBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsStickers(supported: Boolean) {
        findViewById<View>(IdRes2.editorStickersBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsTextOnVideo(supported: Boolean) {
        // This is the same button that setTextApplied updates, so hiding it also hides its applied
        // state.
        findViewById<View>(IdRes2.editorTextBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsTimeEffects(supported: Boolean) {
        findViewById<View>(IdRes2.editorTimeEffectsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setSupportsVisualEffects(supported: Boolean) {
        findViewById<View>(IdRes2.editorVisualEffectsBtn).visibility =
            if (supported) View.VISIBLE else View.GONE
    }

    fun setTextApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorTextBtn
        ).apply {
            setImageResource(textIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setTimeEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorTimeEffectsBtn
        ).apply {
            // Hiding a button does not reset its icon or activated state. Showing it again through
            // its setSupports method brings it back as it was last set.
            setImageResource(timeEffectsIcons[applied.toInt()])
            isActivated = applied
        }
    }

    fun setVisualEffectsApplied(applied: Boolean) {
        findViewById<TitledImageView>(
            IdRes2.editorVisualEffectsBtn
        ).apply {
            setImageResource(visualEffectsIcons[applied.toInt()])
            isActivated = applied
        }
    }
}
