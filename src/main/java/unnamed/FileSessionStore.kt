/*
 * Persists one editing session as a single JSON object in a file, with one key per kind of data:
 * text, sticker, music and timed effect arrays, trimmer, color, link and camera track. Every
 * setter reads the whole object, replaces its own key and writes the whole object back, so keys
 * set by other setters survive. Each setter holds the object's lock from its read to its write,
 * each read and write also takes the shared semaphore, and the getters decode only their key,
 * treating absent keys as no data.
 */
package unnamed

import android.util.Log
import androidx.annotation.WorkerThread
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.util.concurrent.Semaphore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A single lock serves all files, so access to different session files is serialized too.
 */
object FileSessionStore {
    // Guards every read and write of a session file.
    private val fileLock = Semaphore(1)

    /**
     * A missing or zero-length file yields an empty object; malformed JSON is logged as a warning
     * and also yields an empty object, so the next setter rewrites the file holding only what is
     * set from then on.
     */
    @WorkerThread
    private fun readJson(file: File): JSONObject {
        val json: JSONObject

        try {
            fileLock.acquire()
            json = if (file.exists() && file.length() > 0) {
                val text = file.readText()
                JSONObject(text)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            Log.w("SessionJsonSerializer", e)
            return JSONObject()
        } finally {
            // Released in finally so a parse failure cannot leave the lock held.
            fileLock.release()
        }

        return json
    }

    @WorkerThread
    private fun writeJson(file: File, jsonObject: JSONObject) {
        try {
            fileLock.acquire()
            // Truncating first keeps a shorter document from leaving bytes of the previous one at
            // the end; the text is indented by two spaces and UTF-8 encoded.
            RandomAccessFile(file, "rw").use { raf ->
                raf.setLength(0)
                FileIo.write(raf, jsonObject.toString(2).toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: IOException) {
            // IOException is logged, not rethrown, so callers never learn that a write failed.
            Log.e("SessionJsonSerializer", "Can not serialize session", e)
        } finally {
            fileLock.release()
        }
    }

    /**
     * Replaces the whole timedEffectsOnVideo array, so an empty iterable stores an empty array
     * rather than removing the key.
     */
    @Throws(JSONException::class)
    @Synchronized
    fun setTimedEffects(dest: File, effects: Iterable<SerializableTimedEffectParams>) {
        val json = readJson(dest)
        val timedEffectsArr = JSONArray()
        for (effect in effects.filterIsInstance<SerializableTimedEffectParams>()) {
            timedEffectsArr.put(EffectJsonCodec.GenericEffectJson.toJson(effect))
        }
        json.put("timedEffectsOnVideo", timedEffectsArr)
        writeJson(dest, json)
    }

    @Throws(JSONException::class)
    @Synchronized
    fun setMusicEffects(dest: File, effects: Iterable<SerializableMusicEffectParams>) {
        val json = readJson(dest)
        val clipEffArr = JSONArray()
        for (effect in effects.filterIsInstance<SerializableMusicEffectParams>()) {
            clipEffArr.put(EffectJsonCodec.ClipEffectJson.toJson(effect))
        }
        json.put("musicOnVideo", clipEffArr)
        writeJson(dest, json)
    }

    /**
     * Absent arrays count as empty; results come in the order text, gifOnVideo, music, timed, so
     * two texts and one music clip give three entries with the texts first.
     */
    fun getEffects(source: File): List<TimeRange> {
        val json = readJson(source)
        val textOnVideoArr = json.optJSONArray("textOnVideo") ?: JSONArray()
        val textEffectList = EffectJsonCodec.TextEffectJson.toTextOverlaysList(textOnVideoArr)
        val gifArr = json.optJSONArray("gifOnVideo") ?: JSONArray()
        val gifList = EffectJsonCodec.MediaEffectJson.toStickerOverlaysList(gifArr)
        val musicOverlayArr = json.optJSONArray("musicOnVideo") ?: JSONArray()
        val musicOverlayList = EffectJsonCodec.ClipEffectJson.toClipEffectsList(musicOverlayArr)
        val timedEffectsArr = json.optJSONArray("timedEffectsOnVideo") ?: JSONArray()
        val timedEffectList = EffectJsonCodec.GenericEffectJson.toGenericEffectsList(timedEffectsArr)
        return textEffectList + gifList + musicOverlayList + timedEffectList
    }

    /**
     * Overlays that are neither text nor sticker overlays are written to neither array.
     */
    @Throws(JSONException::class)
    @Synchronized
    fun setTextAndGifEffects(dest: File, effects: Iterable<TimelineOverlay>) {
        val json = readJson(dest)
        val textOverlayArr = JSONArray()
        for (effect in effects.filterIsInstance<TimelineOverlay.TextOverlay>()) {
            textOverlayArr.put(EffectJsonCodec.TextEffectJson.toJson(effect))
        }
        json.put("textOnVideo", textOverlayArr)

        val mediaOverlayArr = JSONArray()
        for (effect in effects.filterIsInstance<TimelineOverlay.StickerOverlay>()) {
            mediaOverlayArr.put(EffectJsonCodec.MediaEffectJson.toJson(effect))
        }
        json.put("gifOnVideo", mediaOverlayArr)

        writeJson(dest, json)
    }

    private fun putValue(json: JSONObject, key: String, value: Any?) {
        json.put(key, value)
    }

    fun <T> getValue(source: File, key: String): T? {
        val json = readJson(source)
        return json.opt(key) as? T
    }

    /**
     * A null value removes the key, as JSONObject.put with null drops any existing mapping;
     * setLinkOnVideo clears the link this way.
     */
    @Synchronized
    fun saveValue(dest: File, key: String, value: Any?) {
        val json = readJson(dest)
        putValue(json, key, value)
        writeJson(dest, json)
    }

    fun getTrimmer(dest: File): EditorSessionData? {
        val json = readJson(dest)
        val trimmerJson = json.optJSONObject("trimmer")
        return trimmerJson?.let { TrimmerJsonConverter.fromJson(it) }
    }

    fun setTrimmer(dest: File, trimmerParams: EditorSessionData) {
        val json = TrimmerJsonConverter.toJson(trimmerParams)
        saveValue(dest, "trimmer", json)
    }

    @Synchronized
    fun removeTrimmer(dest: File) {
        val json = readJson(dest)
        json.remove("trimmer")
        writeJson(dest, json)
    }

    fun setColorOnVideo(dest: File, colorParams: ColorParams) {
        val json = ColorSerializer.toJson(colorParams)
        saveValue(dest, "colorOnVideo", json)
    }

    fun getColorOnVideo(source: File): ColorParams? {
        val json = readJson(source)
        return json.optJSONObject("colorOnVideo")?.let { ColorSerializer.fromJson(it) }
    }

    fun getLinkOnVideo(source: File): ExportFragmentKey? {
        val json = readJson(source)
        return json.optJSONObject("linkOnVideo")?.let { LinkJsonConverter.fromJson(it) }
    }

    fun setLinkOnVideo(dest: File, data: ExportFragmentKey?) {
        saveValue(dest, "linkOnVideo", data?.let { LinkJsonConverter.toJson(it) })
    }

    /**
     * For null the file is rewritten only if it held a camera track.
     */
    @Synchronized
    fun setCameraTrack(dest: File, track: CameraTrackParams?) {
        if (track == null) {
            val json = readJson(dest)
            if (json.has("cameraTrack")) {
                json.remove("cameraTrack")
                writeJson(dest, json)
            }
        } else {
            saveValue(dest, "cameraTrack", TrackDataJson.toJson(track))
        }
    }

    fun getCameraTrack(source: File): CameraTrackParams? {
        return readJson(source).optJSONObject("cameraTrack")?.let { TrackDataJson.fromJson(it) }
    }
}
