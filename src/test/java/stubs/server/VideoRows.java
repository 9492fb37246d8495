package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video row with every key the server's feeds answer with (its flags as in the seeded videos), for tests that add
 * their own videos to the shared server: the feeds of later tests read each row, and a row that lacks a key stops the
 * app's feed parsing. Ids starting with "V" sort after the seeded "C" ones, so the feeds still begin with the seed.
 */
public final class VideoRows {
    private VideoRows() {
    }

    public static JSONObject video(String contentId, String creatorId) throws JSONException {
        return new JSONObject().put("content_unique_id", contentId).put("creator_id", creatorId).put("title", "")
                .put("hash_tags", "").put("sound_name", "").put("sound_id", "").put("original_sound_id", "")
                .put("sound_type", "original_audio").put("sound_posted_by", "").put("posted_by", "")
                .put("allow_comments", true).put("allow_video", true).put("views_count", "0").put("shares_count", 0)
                .put("user_pic", "").put("video_file", "media/C001.mp4").put("thumb_image", "media/C001.jpg")
                .put("dynamic_link", "").put("language", "en").put("categories", "").put("user_verified", false)
                .put("is_send_gift_coins", true);
    }
}
