/*
 * Holds the editor's limits and feature switches as one immutable value, with equality, hashing
 * and text output written out by hand. equals, hashCode and toString each walk all thirty-two
 * properties in declaration order. As a result, two configs built with the same arguments compare
 * equal, hash alike and print the same text. No value is checked when an instance is built, so
 * limits such as the minimum and maximum total duration are taken as given.
 */
package unnamed

/**
 * Every property is a read-only val, so an instance never changes after construction. Callers pass
 * only the arguments they need by name and take the defaults for the rest. A new parameter must
 * also be added to equals, hashCode and toString; otherwise configs that differ only in it would
 * compare equal and hash alike.
 */
class EditorConfig(
  val minTotalVideoDurationMs: Long = 1_000L,
  val maxTotalVideoDurationMs: Long = 5_000L,
  val trimmerMaxVideoSources: Int = 2,
  val trimmerSupportsMultiChoice: Boolean = false,
  val trimmerAppearanceThreshold: Long = 0L,
  val trimmerMinSourceVideoDurationMs: Long = 2_000L,
  val trimmerSupportsRotation: Boolean = false,
  val useExperimentalFastTrimmer: Boolean = false,
  val slideShowSourceVideoDurationMs: Long = 3_000L,
  val slideShowMaxSelectedImages: Int = 1,
  val slideShowFromGalleryAnimationEnabled: Boolean = true,
  val slideShowFromPhotoAnimationEnabled: Boolean = true,
  val editorSupportsTimeEffects: Boolean = false,
  val editorSupportsVisualEffects: Boolean = false,
  val editorSupportsMusicMixer: Boolean = false,
  val editorFenriroColorEffectsAssetsPath: String? = null,
  val gallerySupportsMixMediaData: Boolean = false,
  val gallerySupportsVideo: Boolean = true,
  val gallerySupportsImage: Boolean = true,
  val supportsEditorLinkOnVideo: Boolean = false,
  val textOnVideoColorCountOnPage: Int = -1,
  val textOnVideoMaxSymbols: Int = -1,
  val supportsInteractionQuestion: Boolean = false,
  val supportsInteractionQuiz: Boolean = false,
  val supportsInteractionInterest: Boolean = false,
  val supportsInteractionPoll: Boolean = false,
  val supportsInteractionLinkOnVideo: Boolean = false,
  val stickersApiKey: String = "",
  val supportsTextOnVideo: Boolean = true,
  val showEditorConfig: Boolean = false,
  val supportsTrimRecordedVideo: Boolean = false,
  val playbackAllowed: Boolean = true
) {

  override fun equals(other: Any?): Boolean {
    // Comparing a config with itself returns true without checking any property.
    if (this === other) return true
    // The is check also rejects null. Because the class is final by default, only another
    // EditorConfig reaches the property checks below.
    if (other !is EditorConfig) return false

    // Properties are compared in declaration order, and the first mismatch returns false at once.
    // Long, Int and Boolean values compare by value.
    if (minTotalVideoDurationMs != other.minTotalVideoDurationMs) return false
    if (maxTotalVideoDurationMs != other.maxTotalVideoDurationMs) return false
    if (trimmerMaxVideoSources != other.trimmerMaxVideoSources) return false
    if (trimmerSupportsMultiChoice != other.trimmerSupportsMultiChoice) return false
    if (trimmerAppearanceThreshold != other.trimmerAppearanceThreshold) return false
    if (trimmerMinSourceVideoDurationMs != other.trimmerMinSourceVideoDurationMs) return false
    if (trimmerSupportsRotation != other.trimmerSupportsRotation) return false
    if (useExperimentalFastTrimmer != other.useExperimentalFastTrimmer) return false
    if (slideShowSourceVideoDurationMs != other.slideShowSourceVideoDurationMs) return false
    if (slideShowMaxSelectedImages != other.slideShowMaxSelectedImages) return false
    if (slideShowFromGalleryAnimationEnabled != other.slideShowFromGalleryAnimationEnabled) return false
    if (slideShowFromPhotoAnimationEnabled != other.slideShowFromPhotoAnimationEnabled) return false
    if (editorSupportsTimeEffects != other.editorSupportsTimeEffects) return false
    if (editorSupportsVisualEffects != other.editorSupportsVisualEffects) return false
    if (editorSupportsMusicMixer != other.editorSupportsMusicMixer) return false
    // The path is nullable: == on String? treats two nulls as equal and a null against any string
    // as different, matching the 0 that null contributes in hashCode.
    if (editorFenriroColorEffectsAssetsPath != other.editorFenriroColorEffectsAssetsPath) return false
    if (gallerySupportsMixMediaData != other.gallerySupportsMixMediaData) return false
    if (gallerySupportsVideo != other.gallerySupportsVideo) return false
    if (gallerySupportsImage != other.gallerySupportsImage) return false
    if (supportsEditorLinkOnVideo != other.supportsEditorLinkOnVideo) return false
    if (textOnVideoColorCountOnPage != other.textOnVideoColorCountOnPage) return false
    if (textOnVideoMaxSymbols != other.textOnVideoMaxSymbols) return false
    if (supportsInteractionQuestion != other.supportsInteractionQuestion) return false
    if (supportsInteractionQuiz != other.supportsInteractionQuiz) return false
    if (supportsInteractionInterest != other.supportsInteractionInterest) return false
    if (supportsInteractionPoll != other.supportsInteractionPoll) return false
    if (supportsInteractionLinkOnVideo != other.supportsInteractionLinkOnVideo) return false
    if (stickersApiKey != other.stickersApiKey) return false
    if (supportsTextOnVideo != other.supportsTextOnVideo) return false
    if (showEditorConfig != other.showEditorConfig) return false
    if (supportsTrimRecordedVideo != other.supportsTrimRecordedVideo) return false
    if (playbackAllowed != other.playbackAllowed) return false

    return true
  }

  // Booleans contribute 1 or 0
  override fun hashCode(): Int {
    // Folds each property into an Int as 31 * result + next, in the same order as equals. With the
    // defaults, Long.hashCode of 1000 is 1000, then 31 * 1000 + 5000 = 36000, then 31 * 36000 + 2
    // = 1116002. Int arithmetic wraps silently once the running value passes the Int range, and
    // that wrapping is part of the result.
    var result = minTotalVideoDurationMs.hashCode()
    result = 31 * result + maxTotalVideoDurationMs.hashCode()
    // Int properties are added as their own value, since an Int hashes to itself.
    result = 31 * result + trimmerMaxVideoSources
    result = 31 * result + (if (trimmerSupportsMultiChoice) 1 else 0)
    result = 31 * result + trimmerAppearanceThreshold.hashCode()
    result = 31 * result + trimmerMinSourceVideoDurationMs.hashCode()
    result = 31 * result + (if (trimmerSupportsRotation) 1 else 0)
    result = 31 * result + (if (useExperimentalFastTrimmer) 1 else 0)
    result = 31 * result + slideShowSourceVideoDurationMs.hashCode()
    result = 31 * result + slideShowMaxSelectedImages
    result = 31 * result + (if (slideShowFromGalleryAnimationEnabled) 1 else 0)
    result = 31 * result + (if (slideShowFromPhotoAnimationEnabled) 1 else 0)
    result = 31 * result + (if (editorSupportsTimeEffects) 1 else 0)
    result = 31 * result + (if (editorSupportsVisualEffects) 1 else 0)
    result = 31 * result + (if (editorSupportsMusicMixer) 1 else 0)
    // A null path adds 0, so null and a string whose hash is 0 hash alike, while equals still
    // tells them apart.
    result = 31 * result + (editorFenriroColorEffectsAssetsPath?.hashCode() ?: 0)
    result = 31 * result + (if (gallerySupportsMixMediaData) 1 else 0)
    result = 31 * result + (if (gallerySupportsVideo) 1 else 0)
    result = 31 * result + (if (gallerySupportsImage) 1 else 0)
    result = 31 * result + (if (supportsEditorLinkOnVideo) 1 else 0)
    result = 31 * result + textOnVideoColorCountOnPage
    result = 31 * result + textOnVideoMaxSymbols
    result = 31 * result + (if (supportsInteractionQuestion) 1 else 0)
    result = 31 * result + (if (supportsInteractionQuiz) 1 else 0)
    result = 31 * result + (if (supportsInteractionInterest) 1 else 0)
    result = 31 * result + (if (supportsInteractionPoll) 1 else 0)
    result = 31 * result + (if (supportsInteractionLinkOnVideo) 1 else 0)
    result = 31 * result + stickersApiKey.hashCode()
    result = 31 * result + (if (supportsTextOnVideo) 1 else 0)
    result = 31 * result + (if (showEditorConfig) 1 else 0)
    result = 31 * result + (if (supportsTrimRecordedVideo) 1 else 0)
    result = 31 * result + (if (playbackAllowed) 1 else 0)
    // Configs that are equal under equals always reach the same result, because both methods walk
    // the same properties. Unequal configs may still collide.
    return result
  }

  // Prints every property as name=value in declaration order, the same shape a data class
  // produces. A null path prints as null.
  override fun toString(): String {
    return "EditorConfig(minTotalVideoDurationMs=$minTotalVideoDurationMs, maxTotalVideoDurationMs=$maxTotalVideoDurationMs, trimmerMaxVideoSources=$trimmerMaxVideoSources, trimmerSupportsMultiChoice=$trimmerSupportsMultiChoice, trimmerAppearanceThreshold=$trimmerAppearanceThreshold, trimmerMinSourceVideoDurationMs=$trimmerMinSourceVideoDurationMs, trimmerSupportsRotation=$trimmerSupportsRotation, useExperimentalFastTrimmer=$useExperimentalFastTrimmer, slideShowSourceVideoDurationMs=$slideShowSourceVideoDurationMs, slideShowMaxSelectedImages=$slideShowMaxSelectedImages, slideShowFromGalleryAnimationEnabled=$slideShowFromGalleryAnimationEnabled, slideShowFromPhotoAnimationEnabled=$slideShowFromPhotoAnimationEnabled, editorSupportsTimeEffects=$editorSupportsTimeEffects, editorSupportsVisualEffects=$editorSupportsVisualEffects, editorSupportsMusicMixer=$editorSupportsMusicMixer, editorFenriroColorEffectsAssetsPath=$editorFenriroColorEffectsAssetsPath, gallerySupportsMixMediaData=$gallerySupportsMixMediaData, gallerySupportsVideo=$gallerySupportsVideo, gallerySupportsImage=$gallerySupportsImage, supportsEditorLinkOnVideo=$supportsEditorLinkOnVideo, textOnVideoColorCountOnPage=$textOnVideoColorCountOnPage, textOnVideoMaxSymbols=$textOnVideoMaxSymbols, supportsInteractionQuestion=$supportsInteractionQuestion, supportsInteractionQuiz=$supportsInteractionQuiz, supportsInteractionInterest=$supportsInteractionInterest, supportsInteractionPoll=$supportsInteractionPoll, supportsInteractionLinkOnVideo=$supportsInteractionLinkOnVideo, stickersApiKey=$stickersApiKey, supportsTextOnVideo=$supportsTextOnVideo, showEditorConfig=$showEditorConfig, supportsTrimRecordedVideo=$supportsTrimRecordedVideo, playbackAllowed=$playbackAllowed)"
  }
}
