/*
 * Converts timeline overlays and effect parameters to and from org.json objects, with one nested
 * object for each kind: text overlays, sticker overlays, music clips and generic timed effects.
 * Each toJson builds a flat JSONObject from a map of keys. Coordinates, and appearance for text,
 * are nested as child objects through private extension helpers that the kinds share. Each list
 * reader walks a JSONArray, rebuilds one item per element inside runCatching and keeps only the
 * elements that parse, so the key names written by toJson and read by the list reader must match
 * exactly. No state is held, and every call works only on its arguments.
 */
package unnamed

import android.net.Uri
import android.os.ParcelUuid
import org.json.JSONArray
import org.json.JSONObject

/**
 * The nested objects are the public entry points, and each pairs a writer with a list reader for
 * one kind of item.
 */
object EffectJsonCodec {

    /**
     * Writes the six coordinate floats under fixed keys. toParams below reads the same keys, so a
     * key renamed here must be renamed there too, or every text and sticker entry fails to parse.
     */
    private fun ObjectCoordinatesParams.toJson(): JSONObject = JSONObject(
        mapOf(
            "x" to x,
            "y" to y,
            "width" to width,
            "height" to height,
            "scale" to scale,
            "rotation" to rotation
        )
    )

    /**
     * Every key is required. A missing or non-numeric value throws, and the list readers catch it,
     * so the whole enclosing entry is dropped rather than the field getting a default.
     */
    private fun JSONObject.toParams(): ObjectCoordinatesParams = ObjectCoordinatesParams(
        x = getFloat("x"),
        y = getFloat("y"),
        width = getFloat("width"),
        height = getFloat("height"),
        scale = getFloat("scale"),
        rotation = getFloat("rotation")
    )

    object TextEffectJson {

        // Keys must match toAppearance. Their order in the map does not matter to either side,
        // since values are looked up by name.
        private fun AppearanceParams.toJson(): JSONObject = JSONObject(
            mapOf(
                "text" to edittext, "alignment_type" to alignment, "typeface_index" to typefaceIndex,
                "text_fill_background" to withBackground, "foreground_color" to primaryColor,
                "background_color" to secondaryColor
            )
        )

        // All six appearance keys are required, so a missing text_fill_background, for example,
        // throws and the enclosing text overlay is skipped.
        private fun JSONObject.toAppearance(): AppearanceParams = AppearanceParams(
            edittext = getString("text"), alignment = getInt("alignment_type"),
            primaryColor = getInt("foreground_color"), secondaryColor = getInt("background_color"),
            typefaceIndex = getInt("typeface_index"), withBackground = getBoolean("text_fill_background")
        )

        // The uuid and bitmap URI are stored as strings and parsed back with ParcelUuid.fromString
        // and Uri.parse. The duration key holds the overlay's duration, and toTextOverlaysList
        // reads it back from there.
        fun toJson(textEffect: TimelineOverlay.TextOverlay): JSONObject {
            return JSONObject(
                mapOf(
                    "uuid" to textEffect.uuid.toString(), "bitmap_uri" to textEffect.bitmapUri.toString(),
                    "start_time" to textEffect.getStart(), "duration" to textEffect.getDuration(),
                    "timeline_index" to textEffect.timelineIndex,
                    "appearance_params" to textEffect.appearanceParams.toJson(),
                    "coordinates_params" to textEffect.coordinatesParams.toJson()
                )
            )
        }

        // Returns the parsed overlays in array order and leaves out the failures. For a
        // three-element array whose second element lacks uuid, the result holds the first and
        // third. An empty array yields an empty list. An element that is not an object is also
        // skipped, because getJSONObject throws inside runCatching.
        fun toTextOverlaysList(sourceJsonArray: JSONArray): List<TimelineOverlay.TextOverlay> {
            val textEffects = mutableListOf<TimelineOverlay.TextOverlay>()
            for (i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                runCatching {
                    val jsonObj = sourceJsonArray.getJSONObject(i)
                    val uuid = ParcelUuid.fromString(jsonObj.getString("uuid"))
                    val appearanceParams = jsonObj.getJSONObject("appearance_params").toAppearance()
                    val coordinatesParams = jsonObj.getJSONObject("coordinates_params").toParams()
                    val bitmapUri = Uri.parse(jsonObj.getString("bitmap_uri"))
                    val start = jsonObj.getLong("start_time")
                    val duration = jsonObj.getLong("duration")
                    val timelineIndex = jsonObj.getInt("timeline_index")
                    TimelineOverlay.TextOverlay(
                        uuid = uuid, coordinatesParams = coordinatesParams, startOnTimelineMs = start, effectDurationMs = duration,
                        timelineIndex = timelineIndex, bitmapUri = bitmapUri, appearanceParams = appearanceParams
                    )
                }.onSuccess(textEffects::add)
            }
            return textEffects
        }
    }

    object MediaEffectJson {

        /**
         * Uses the same layout as the text overlay, with uri and title in place of the bitmap URI
         * and appearance block.
         */
        fun toJson(effect: TimelineOverlay.StickerOverlay): JSONObject {
            return JSONObject(
                mapOf(
                    "uuid" to effect.uuid.toString(), "uri" to effect.uri.toString(),
                    "start_time" to effect.getStart(), "duration" to effect.getDuration(),
                    "timeline_index" to effect.timelineIndex, "title" to effect.title,
                    "coordinates_params" to effect.coordinatesParams.toJson()
                )
            )
        }

        /**
         * As in toTextOverlaysList, a missing key or malformed uuid string drops only that
         * element, and the remaining elements keep their array order.
         */
        fun toStickerOverlaysList(sourceJsonArray: JSONArray): List<TimelineOverlay.StickerOverlay> {
            val stickerEffects = mutableListOf<TimelineOverlay.StickerOverlay>()
            for (i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                runCatching {
                    val item = sourceJsonArray.getJSONObject(i)
                    val uuid = ParcelUuid.fromString(item.getString("uuid"))
                    val coordinatesParams = item.getJSONObject("coordinates_params").toParams()
                    val start = item.getLong("start_time")
                    val duration = item.getLong("duration")
                    val timelineIndex = item.getInt("timeline_index")
                    val mediaUri = Uri.parse(item.getString("uri"))
                    val title= item.getString("title")
                    TimelineOverlay.StickerOverlay(
                        uuid = uuid,
                        coordinatesParams = coordinatesParams,
                        startOnTimelineMs = start,
                        effectDurationMs = duration,
                        timelineIndex = timelineIndex,
                        uri = mediaUri,
                        title = title
                    )
                }.onSuccess(stickerEffects::add)
            }
            return stickerEffects
        }
    }

    object ClipEffectJson {

        /**
         * The track type is written as its enum name and read back through TrackType.valueOf, so
         * renaming an enum constant makes saved clips with the old name fail to parse and vanish
         * from the list. Both the source URI and the transformed play URI are kept as strings.
         */
        fun toJson(effect: SerializableMusicEffectParams): JSONObject {
            return JSONObject(
                mapOf(
                    "uuid" to effect.uuid.toString(),
                    "source_uri" to effect.sourceUri.toString(),
                    "source_title" to effect.sourceTitle,
                    "timeline_index" to effect.timelineIndex,
                    "source_duration" to effect.sourceDurationMs,
                    "start_on_source" to effect.startOnSourceMs,
                    "duration" to effect.getDuration(),
                    "start_time" to effect.getStart(),
                    "volume" to effect.volume,
                    "transformed_uri" to effect.playUri.toString(),
                    "equalizer_effect" to effect.equalizerEffectFilter,
                    "type" to effect.type.name,
                    "normal_speed_duration" to effect.normalSpeedEffectDurationMs
                )
            )
        }

        /**
         * JSON keys map to constructor arguments as follows: start_on_source fills
         * startOnSourceMs, duration fills effectDurationMs, start_time fills startOnTimelineMs and
         * transformed_uri fills playUri. A value that throws on read, including a type string that
         * is not a TrackType name, skips the element.
         */
        fun toClipEffectsList(sourceJsonArray: JSONArray): List<SerializableMusicEffectParams> {
            val audioEffects = mutableListOf<SerializableMusicEffectParams>()
            for (i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                runCatching {
                    val item = sourceJsonArray.getJSONObject(i)
                    val uuid = ParcelUuid.fromString(item.getString("uuid"))
                    val mediaUri = Uri.parse(item.getString("source_uri"))
                    val title = item.getString("source_title")
                    val timelineIndex = item.getInt("timeline_index")
                    val sourceDuration = item.getLong("source_duration")
                    val start = item.getLong("start_on_source")
                    val duration = item.getLong("duration")
                    val playStart = item.getLong("start_time")
                    val volume = item.getFloat("volume")
                    val transformedUri = Uri.parse(item.getString("transformed_uri"))
                    val equalizerEffect = item.getStringOrNull("equalizer_effect")
                    val trackType = TrackType.valueOf(item.getString("type"))
                    val normalSpeedDuration = item.getLong("normal_speed_duration")
                    SerializableMusicEffectParams(
                        uuid = uuid,
                        sourceUri = mediaUri,
                        playUri = transformedUri,
                        equalizerEffectFilter = equalizerEffect,
                        effectDurationMs = duration,
                        startOnSourceMs = start,
                        startOnTimelineMs = playStart,
                        volume = volume,
                        timelineIndex = timelineIndex,
                        sourceTitle = title,
                        sourceDurationMs = sourceDuration,
                        type = trackType,
                        normalSpeedEffectDurationMs = normalSpeedDuration
                    )
                }.onSuccess(audioEffects::add)
            }
            return audioEffects
        }
    }

    object GenericEffectJson {

        /**
         * Here type is written as an Int, unlike the enum name used for clips, and additional_info
         * is written as given.
         */
        fun toJson(effect: SerializableTimedEffectParams): JSONObject {
            return JSONObject(
                mapOf(
                    "class_name" to effect.drawableClassName,
                    "start_time" to effect.getStart(),
                    "duration" to effect.getDuration(),
                    "type" to effect.type,
                    "additional_info" to effect.additionalInfo
                )
            )
        }

        /**
         * Reads back the five keys that toJson writes. Every one is required, so an element
         * without additional_info is skipped rather than given a default.
         */
        fun toGenericEffectsList(sourceJsonArray: JSONArray): List<SerializableTimedEffectParams> {
            val audioEffects = mutableListOf<SerializableTimedEffectParams>()
            for (i in 0 until sourceJsonArray.length()) {
                // Entries that fail to parse are skipped
                runCatching {
                    val item = sourceJsonArray.getJSONObject(i)
                    val className = item.getString("class_name")
                    val start = item.getLong("start_time")
                    val duration = item.getLong("duration")
                    val type = item.getInt("type")
                    val additionalInfo = item.getString("additional_info")
                    SerializableTimedEffectParams(
                        drawableClassName = className,
                        startOnTimelineMs = start,
                        effectDurationMs = duration,
                        type = type,
                        additionalInfo = additionalInfo
                    )
                }.onSuccess(audioEffects::add)
            }
            return audioEffects
        }
    }
}
