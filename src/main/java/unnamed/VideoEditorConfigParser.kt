/*
 * Reads a JSON config stream in one pass and turns its editor, trimmer, slideshow and gallery
 * sections into a single EditorConfig. Required keys go through the JSONObject getters, which
 * throw when a key is missing or has the wrong type. Optional keys fall back to defaults through
 * getBooleanOrNull. Duration and media checks run before the config is built, and several fields
 * are derived from durations rather than read directly.
 */
package unnamed

import java.io.InputStream
import org.json.JSONObject

public object VideoEditorConfigParser {

    /**
     * The whole stream is read and then closed by use before parsing starts, so the caller cannot
     * read the stream again afterwards.
     */
    fun parse(inputStream: InputStream): EditorConfig {
        val json = inputStream.bufferedReader().use { it.readText() }

        // Malformed JSON makes the constructor throw before any section is read.
        val root = JSONObject(json)

        val editorSection = root.getJSONObject("editor")
        val minVideoDuration = editorSection.getLong("minVideoDuration")
        val maxVideoDuration = editorSection.getLong("maxVideoDuration")
        // Equal durations are rejected too, so min 3000 with max 3000 fails, and with a positive
        // minimum the minPhotoCount quotient below is at least 1.
        require(maxVideoDuration > minVideoDuration) {
            "'maxVideoDurationMs' should be greater than 'minVideoDurationMs'"
        }
        val supportsTimeEffects = editorSection.getBoolean("supportsTimeEffects")
        val supportsVisualEffects = editorSection.getBoolean("supportsVisualEffects")
        val supportsMusicMix = editorSection.getBoolean("supportsMusicMixer")
        val colorEffectsAssetsPath =
            editorSection.getString("fenriroColorEffectsAssetsPath")
        val supportsEditorLinkOnVideo =
            editorSection.getBoolean("supportsEditorLinkOnVideo")
        val supportsTextOnVideo = editorSection.getBoolean("supportsTextOnVideo")
        val stickersApiKey = editorSection.getString("stickersApiKey")
        val textOnVideoColorCountOnPage =
            editorSection.getInt("textOnVideoColorCountOnPage")
        val textOnVideoMaxSymbols = editorSection.getInt("textOnVideoMaxSymbols")
        // A missing showConfig key leaves the flag false.
        val showConfig = editorSection.getBooleanOrNull("showConfig") ?: false

        // The interactions object is nested inside editor, and all five of its flags are required.
        val editorInteractionsSection = editorSection.getJSONObject("interactions")
        val supportsQuestion = editorInteractionsSection.getBoolean("question")
        val supportsQuiz = editorInteractionsSection.getBoolean("quiz")
        val supportsInterest = editorInteractionsSection.getBoolean("interest")
        val supportsPoll = editorInteractionsSection.getBoolean("poll")
        val supportsLink = editorInteractionsSection.getBoolean("linkOnVideo")

        val trimmerSection = root.getJSONObject("trimmer")
        // This value is the divisor for maxVideoSegmentsCount below.
        val minVideoSourceDuration = trimmerSection.getLong("minSourceVideoDuration")
        val withChooser = trimmerSection.getBoolean("supportsMultiChoice")
        val maxDurationOfSourceToShowThumbnails =
            trimmerSection.getLong("appearanceThreshold")
        val supportsRotationInEditor = trimmerSection.getBooleanOrNull("supportsRotation") ?: false
        val useExperimentalFastTrimmer = trimmerSection.getBooleanOrNull("useExperimentalFastTrimmer") ?: false

        // The maximum is checked against the trimmer's source minimum rather than the editor
        // minimum, so max 60000 with source minimum 60000 fails.
        require(maxVideoDuration > minVideoSourceDuration) {
            "'maxVideoDurationMs' should be greater than 'minVideoSourceDuration'"
        }

        val slideshowSection = root.getJSONObject("slideshow")
        val animateSlideshow = slideshowSection.getBoolean("animate")
        // Unlike the editor's optional flags, animateTakenPhotos defaults to true when the key is
        // absent.
        val animateTakenPhotos = slideshowSection.getBooleanOrNull("animateTakenPhotos") ?: true

        val gallerySection = root.getJSONObject("gallery")
        val supportsMixedMedia = gallerySection.getBoolean("supportsMixMediaData")
        // Both media flags default to true, so a gallery section without either key passes the
        // check below.
        val supportsVideo = gallerySection.getBooleanOrNull("supportsVideo") ?: true
        val supportsPhotos = gallerySection.getBooleanOrNull("supportsImage") ?: true
        require(supportsVideo || supportsPhotos) {
            "Either \"supportsVideo\" or \"supportsImage\" should be enabled in videoeditor.json"
        }

        // This key belongs to the editor section even though it is read after the gallery section,
        // and the order of reads does not change the result.
        val supportsTrimRecordedVideo = editorSection.getBooleanOrNull("supportsTrimRecordedVideo") ?: false

        // Both counts use Long division, which drops the remainder. For example, max 61000 with
        // source minimum 3000 gives 20 segments, and max 30000 with editor minimum 2000 gives
        // minPhotoCount 15. everyPhotoDurationMs reuses that same editor minimum.
        return EditorConfig(
            minTotalVideoDurationMs = minVideoDuration,
            maxTotalVideoDurationMs = maxVideoDuration,
            trimmerMaxVideoSources = (maxVideoDuration / minVideoSourceDuration).toInt(),
            trimmerSupportsMultiChoice = withChooser,
            trimmerAppearanceThreshold = maxDurationOfSourceToShowThumbnails,
            trimmerMinSourceVideoDurationMs = minVideoSourceDuration,
            trimmerSupportsRotation = supportsRotationInEditor,
            useExperimentalFastTrimmer = useExperimentalFastTrimmer,
            slideShowSourceVideoDurationMs = minVideoDuration,
            slideShowMaxSelectedImages = (maxVideoDuration / minVideoDuration).toInt(),
            slideShowFromGalleryAnimationEnabled = animateSlideshow,
            slideShowFromPhotoAnimationEnabled = animateTakenPhotos,
            editorSupportsTimeEffects = supportsTimeEffects,
            editorSupportsVisualEffects = supportsVisualEffects,
            editorSupportsMusicMixer = supportsMusicMix,
            editorFenriroColorEffectsAssetsPath = colorEffectsAssetsPath,
            gallerySupportsMixMediaData = supportsMixedMedia,
            gallerySupportsVideo = supportsVideo,
            gallerySupportsImage = supportsPhotos,
            supportsEditorLinkOnVideo = supportsEditorLinkOnVideo,
            textOnVideoColorCountOnPage = textOnVideoColorCountOnPage,
            textOnVideoMaxSymbols = textOnVideoMaxSymbols,
            supportsInteractionQuestion = supportsQuestion,
            supportsInteractionQuiz = supportsQuiz,
            supportsInteractionInterest = supportsInterest,
            supportsInteractionPoll = supportsPoll,
            supportsInteractionLinkOnVideo = supportsLink,
            stickersApiKey = stickersApiKey,
            supportsTextOnVideo = supportsTextOnVideo,
            showEditorConfig = showConfig,
            supportsTrimRecordedVideo = supportsTrimRecordedVideo,
        )
    }
}
