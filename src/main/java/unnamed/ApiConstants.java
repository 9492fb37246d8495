/*
 * The third holder of the app's constants (explore, notification and profile-link requests).
 * Names it shares with AppConstants hold the same values.
 */
package unnamed;

import com.cylelix.shortvideoapp.BuildConfig;

/**
 * Holds only static constants; final with a private constructor, so it is neither subclassed nor
 * instantiated.
 */
public final class ApiConstants {
    /**
     * Comes from the build configuration, so each build variant can point at its own server.
     */
    public static final String apiBaseUrl = BuildConfig.BASE_URL;
    /**
     * Several strings appear twice under two names, such as HEADER_AUTHORIZATION and
     * authorizationHeader or KEY_DEVICE_ID and deviceIdKey; either name gives the same value.
     */
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_YOUTUBE_LINK = "youtube_link";
    public static final String VALUE_ACCEPT = "application/json";
    public static final String VALUE_CONTENT_TYPE = "application/json";
    public static final String authorizationHeader = "Authorization";
    public static final String categoriesKey = "categories";
    public static final String contentTypeHeader = "Content-Type";
    public static final String contentUniqueIdKey = "content_unique_id";
    /**
     * creatorIdKey and profileIdKey both hold "creator_id", so they name the same request field.
     */
    public static final String creatorIdKey = "creator_id";
    public static final String deviceIdKey = "device_id";
    public static final String dobKey = "dob";
    public static final String enablePushNotificationsKey = "enable_push_notifications";
    /**
     * These two hold only the path, with no base, unlike the full URLs below that already begin
     * with BuildConfig.BASE_URL; a request needs apiBaseUrl put before them.
     */
    public static final String exploreHashtagsUrl = "api/explore_hashtags";
    public static final String exploreTopSearchResultsUrl = "api/explore_top_search_results";
    public static final String followedKey = "is_following";
    public static final String fullNameKey = "full_name";
    public static final String jsonContentType = "application/json";
    public static final String keywordKey = "keyword";
    public static final String languageParamKey = "language";
    public static final String languagesKey = "languages";
    /**
     * X-HTTP-Method-Override is the header that tells a server which HTTP method to handle a
     * request as; postMethod holds "POST", a value such a header can carry.
     */
    public static final String methodKey = "X-HTTP-Method-Override";
    public static final String notifyCommentsKey = "notify_comments";
    public static final String notifyDirectMessagesKey = "notify_direct_messages";
    public static final String notifyFollowersKey = "notify_followers";
    public static final String notifyLikesKey = "notify_likes";
    public static final String notifyMentionsKey = "notify_mentions";
    public static final String notifyVideosFollowedKey = "notify_videos_followed";
    public static final String notifyVideosSuggestionsKey = "notify_videos_suggestions";
    public static final String postMethod = "POST";
    public static final String profileIdKey = "creator_id";
    public static final String startIndexParamKey = "start_index";
    public static final String userAccessTokenKey = "access_token";
    public static final String userIdKey = "user_id";
    public static final String userNameKey = "user_name";
    /**
     * Each full URL joins the base and a path beginning with "api/" with no slash between them, so
     * BASE_URL must end in "/": a base of X/ gives X/api/update_youtube_link.
     */
    public static final String URL_UPDATE_YOUTUBE_LINK = BuildConfig.BASE_URL + "api/update_youtube_link";
    public static final String followUserUrl = BuildConfig.BASE_URL + "api/follow_user";
    public static final String getLanguagesUrl = BuildConfig.BASE_URL + "api/get_languages";
    public static final String getNotificationPreferencesUrl = BuildConfig.BASE_URL + "api/get_notification_preferences";
    public static final String getUserDevicesUrl = BuildConfig.BASE_URL + "api/get_user_devices";
    /**
     * Match on the value, not the number in the name: this one holds 202.
     */
    public static final int requestCode201b = 202;
    public static final int requestCode301 = 301;
    public static final int requestCode401 = 401;
    public static final int requestCode501 = 501;
    public static final String selectLanguagesUrl = BuildConfig.BASE_URL + "api/select_languages";
    public static final String updateDobUrl = BuildConfig.BASE_URL + "api/update_dob";
    public static final String updateNotificationsUrl = BuildConfig.BASE_URL + "api/update_notifications";

    /**
     * Private, so no instance is made; the constants are reached through the class name.
     */
    private ApiConstants() {
    }
}
