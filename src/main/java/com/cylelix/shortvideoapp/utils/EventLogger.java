/*
 * Turns app actions into Firebase Analytics events. Each static method gets the analytics instance
 * for the given Context, copies its arguments into a Bundle under fixed keys, and logs one event
 * under a fixed name; setUserProperties instead sets the user id and user properties. The only
 * shared state is the static analytics field, which every method reassigns before use, so calls
 * need no particular order. Each body catches Exception and only prints the stack trace, so a
 * failure drops that one event and never reaches the caller.
 */
package com.cylelix.shortvideoapp.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

/**
 * Every member used for logging is static, so callers never need an instance; event names and
 * Bundle keys are case-sensitive string literals, and changing one starts a separate series in the
 * reports instead of continuing the old one.
 */
public class EventLogger {
    /**
     * Reassigned from FirebaseAnalytics.getInstance at the start of every method and read only
     * afterwards in that same method, so it never carries anything one call relies on from
     * another; it stays null until the first call.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Not needed for logging, since all methods are static; an instance made here holds no state
     * of its own.
     */
    public EventLogger() {
    }

    /**
     * Logs RecordLanguages with the user id and the languages text exactly as passed; nothing is
     * split, trimmed or checked for emptiness here, unlike setUserProperties, which skips empty
     * language text.
     */
    public static void recordLanguages(Context context, String userId, String languages) {
        try {
            // Looked up on each call with the caller's Context instead of being cached once, which
            // is what keeps every method independent of whether any other method ran before it.
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("Languages", languages);
            // logEvent returns nothing, so the caller gets no signal about whether the event was
            // recorded; the only failure handling is the catch below.
            analytics.logEvent("RecordLanguages", bundle);
        } catch(Exception e) {
            // Any exception thrown while getting the instance, filling the Bundle or logging is
            // printed and swallowed; the event is lost for this call and execution returns to the
            // caller normally.
            e.printStackTrace();
        }
    }

    /**
     * Logs ReportVideo with the video and sound fields that the other per-video events also send,
     * plus Reason. VideoDuration is the only int; all other values are Strings, so only the order
     * of arguments keeps each value under the right key, and swapping two String arguments at a
     * call site still compiles.
     */
    public static void reportVideo(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String reason, String soundType, String originalSoundId) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            // The key is videoTitle with a lower-case v, as in every per-video event here, while
            // videoPublished uses VideoTitle; keys differ by case, so reports treat them as two
            // parameters.
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("Reason", reason);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("ReportVideo", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs VideoSavedToDrafts carrying only the user id; no video details are attached.
     */
    public static void videoSavedToDrafts(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("VideoSavedToDrafts",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the lowercase names screen_view and screen_name, which match the library's predefined
     * event and parameter names, unlike the CamelCase custom names used by most methods here.
     */
    public static void logScreenView(Context context, String screenName){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            analytics.logEvent("screen_view",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event name and screen_name key as logScreenView with UserID added, so both methods feed
     * one screen_view series and differ only in whether the user id is present.
     */
    public static void logScreenViewForUser(Context context, String userId, String screenName){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("screen_name", screenName);
            analytics.logEvent("screen_view",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the selected hashtag text under the lowercase key content, the same key the two
     * no-result search events use.
     */
    public static void searchHashtagsSelection(Context context, String content){

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            analytics.logEvent("SearchHashtagsSelection",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an explore search pick through the predefined select_content event; content_type is
     * always the fixed text ExploreSearch, so every call from here falls in the same category of
     * that shared event.
     */
    public static void exploreSearchSelect(Context context, String content){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();

            bundle.putString("content", content);
            bundle.putString("content_type","ExploreSearch");
            analytics.logEvent("select_content",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a search that returned nothing, with the query text under content; the event name is
     * fixed, so the text is the only varying value.
     */
    public static void searchCylelixNoResults(Context context, String content){

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("content",content);
            analytics.logEvent("SearchCylelixNoResults",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a sound search keyword under the capitalised key Keyword, whereas searchSoundsNoResults
     * stores its text under content.
     */
    public static void searchSound(Context context, String keyword){

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Keyword", keyword);
            analytics.logEvent("SearchSound",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same seven keys as usedSound, differing only in the event name, so a sound picked
     * from search and a sound actually used can be compared field by field.
     */
    public static void searchSoundSelection(Context context, String userId, String soundId, String soundTitle, String soundArtist, String source, String soundType, String originalSoundId){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("SoundType", soundType);
            bundle.putString("SoundArtist", soundArtist);
            bundle.putString("Source", source);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("SearchSoundSelection",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a sound search with no results, putting the query under content, so it lines up with
     * searchCylelixNoResults and searchHashtagsSelection.
     */
    public static void searchSoundsNoResults(Context context, String content){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            analytics.logEvent("SearchSoundsNoResults",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success carries the outcome, so successful and failed sign-ups share one event name and must
     * be told apart by that flag. The literal key method equals the text of
     * FirebaseAnalytics.Param.METHOD, which signUp uses.
     */
    public static void signUpCompleted(Context context, String method, String userId, String source, boolean success){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            bundle.putString("UserID", userId);
            bundle.putString("Source", source);
            bundle.putBoolean("Success", success);
            analytics.logEvent("SignUpCompleted",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes both the event name and the method key from the library's constants, making this the
     * predefined sign-up event; Source is an extra custom parameter added alongside.
     */
    public static void signUp(Context context, String method, String source){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, method);
            bundle.putString("Source", source);
            analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs SkipChooseInterests with an empty Bundle, so the event name alone carries the
     * information.
     */
    public static void skipChooseInterests(Context context){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            analytics.logEvent("SkipChooseInterests",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as skipChooseInterests: an empty Bundle under the event name SkipChooseLanguages.
     */
    public static void skipChooseLanguages(Context context){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            analytics.logEvent("SkipChooseLanguages", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs SkipCreatePassword with only UserID in its Bundle.
     */
    public static void skipCreatePassword(Context context, String userId){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("SkipCreatePassword", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs SkipDOB with only UserID; the event name uses upper-case DOB while the method name does
     * not.
     */
    public static void skipDob(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("SkipDOB", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source is the only parameter, so reports can break skipped logins down only by where they
     * happened.
     */
    public static void skipLogin(Context context, String source){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Source", source);
            analytics.logEvent("SkipLogin", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors skipLogin, with the event name SkipSignUp and Source as the single parameter.
     */
    public static void skipSignUp(Context context, String source){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Source", source);
            analytics.logEvent("SkipSignUp", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasFollowed holds the direction of the toggle, so follows and unfollows share the
     * SoundFollowed name; a plain count of this event mixes both.
     */
    public static void soundFollowed(Context context, String userId, String soundId, boolean hasFollowed){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putBoolean("HasFollowed", hasFollowed);
            analytics.logEvent("SoundFollowed", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs RecordDOB with only UserID in its Bundle.
     */
    public static void recordDob(Context context, String userId, Date dob){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("RecordDOB", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Coins is stored as an int and Amount as a double under custom keys; unlike the purchase
     * events, it sets no currency or value parameter.
     */
    public static void transferToPaytm(Context context, String userId, int coins, double amount){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putDouble("Amount", amount);
            bundle.putInt("Coins", coins);
            analytics.logEvent("TransferToPaytm", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TrimStartTime arrives as a String and is logged as text, so its format is whatever the
     * caller builds, and reports cannot treat it as a number.
     */
    public static void trimSound(Context context, String userId, String soundId, String soundTitle, String soundArtist, String soundType, String trimStartTime){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("SoundArtist", soundArtist);
            bundle.putString("SoundType", soundType);
            bundle.putString("TrimStartTime", trimStartTime);
            analytics.logEvent("TrimSound", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs no event: it sets the analytics user id and user properties, which the library attaches
     * to events logged afterwards. Toggles such as EnabledLikes arrive as Strings, so the caller
     * picks their text form. OS is always the fixed text Android, and DeviceID and AppVersion come
     * from DeviceUtils rather than from the arguments.
     */
    public static void setUserProperties(Context context, String userId, String interests, String languages, String typeOfUser, String enabledNotifications, String userName, String enabledLikes, String enabledComments, String enabledFollowers, String enabledMentions, String installSource){

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            // DeviceUtils is called before anything else is set, so if it throws, the catch skips
            // every property below, including the user id, and this call sets nothing at all.
            analytics.setUserProperty("DeviceID", DeviceUtils.getDeviceId(context));
            analytics.setUserProperty("TypeOfUser", typeOfUser);
            analytics.setUserProperty("EnabledNotifications", enabledNotifications);
            analytics.setUserProperty("UserName", userName);
            analytics.setUserProperty("OS", "Android");
            analytics.setUserProperty("AppVersion", DeviceUtils.getAppVersion(context));
            analytics.setUserProperty("EnabledLikes", enabledLikes);
            analytics.setUserProperty("EnabledComments", enabledComments);
            analytics.setUserProperty("EnabledFollowers", enabledFollowers);
            analytics.setUserProperty("EnabledMentions", enabledMentions);
            // Sets the library's user id, separately from the UserID parameter that the event
            // methods put into each Bundle themselves; events from this class carry UserID either
            // way.
            analytics.setUserId(userId);
            analytics.setUserProperty("InstallSource", installSource);

            // Interests are written only when they are non-null and non-empty; otherwise the call
            // is skipped, so a value set by an earlier call is left in place instead of being
            // cleared.
            if(interests != null && interests.length() > 0){
                analytics.setUserProperty("UserInterests", interests);
            }

            // Same rule for languages: null or empty text leaves any earlier UserLanguages value
            // untouched.
            if(languages != null && languages.length() > 0){
                analytics.setUserProperty("UserLanguages", languages);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same seven keys as searchSoundSelection, logged as UsedSound; SoundID and OriginalSoundID
     * are sent as two separate values, with no check that they differ.
     */
    public static void usedSound(Context context, String userId, String soundId, String soundTitle, String soundArtist, String source, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("SoundType", soundType);
            bundle.putString("SoundArtist", soundArtist);
            bundle.putString("Source", source);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("UsedSound", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasBlocked holds the direction of the action, so blocking and unblocking the same profile
     * both log UserBlocked.
     */
    public static void userBlocked(Context context, String userId, String profileId, boolean hasBlocked){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ProfileID", profileId);
            bundle.putBoolean("HasBlocked", hasBlocked);
            analytics.logEvent("UserBlocked", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the key IsFavorite with a capital I, whereas favoriteAudio uses isFavorite; the two
     * events therefore keep differently named parameters for the same flag.
     */
    public static void soundAddedToFavorite(Context context, String userId, String soundId,boolean isFavorite){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putBoolean("IsFavorite", isFavorite);
            analytics.logEvent("SoundAddedToFavorite", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasFollowed holds follow versus unfollow, and both directions log UserFollowed.
     */
    public static void userFollowed(Context context, String userId, String profileId, boolean hasFollowed){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ProfileID", profileId);
            bundle.putBoolean("HasFollowed", hasFollowed);
            // VideoID is always the four-letter text null, not a missing value, so every
            // UserFollowed event carries the parameter with that same string.
            bundle.putString("VideoID", "null");
            analytics.logEvent("UserFollowed", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DeviceID comes from the caller here, whereas setUserProperties reads it from DeviceUtils;
     * AppOpen also differs in case from the library's predefined app_open, so it is logged as a
     * separate event.
     */
    public static void appOpen(Context context, String userId, String deviceId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("DeviceID", deviceId);
            analytics.logEvent("AppOpen", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lowercase key method records how the profile was shared, matching the key used by
     * shareVideo and the sign-up and login events.
     */
    public static void userProfileShared(Context context, String userId, String profileId, String method){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ProfileID", profileId);
            bundle.putString("method", method);
            analytics.logEvent("UserProfileShared", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isMySound starts with a lower-case letter while the other keys here are capitalised, so
     * reports must use that exact spelling.
     */
    public static void audioPlayStart(Context context, String userId, String soundId, String soundTitle, String soundArtist, String soundType, boolean isMySound){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("SoundArtist", soundArtist);
            bundle.putBoolean("isMySound", isMySound);
            bundle.putString("SoundType", soundType);
            analytics.logEvent("AudioPlayStart", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source, UserID and CreatorID identify where the visit came from, who visited and whose
     * profile was opened.
     */
    public static void userProfileVisit(Context context, String userId, String creatorId, String source){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Source", source);
            bundle.putString("UserID", userId);
            bundle.putString("CreatorID", creatorId);
            analytics.logEvent("UserProfileVisit", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the predefined begin_checkout name, with currency fixed to INR and the price under
     * value as a double, next to custom int keys. Example: package 3 giving 100 coins for 49.0
     * logs value 49.0, Coins 100, PackageID 3, currency INR and ContentType Coins.
     */
    public static void beginCheckout(Context context, String userId, String source, int coins, int packageId, double amount){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("currency","INR");
            bundle.putDouble("value", amount);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            analytics.logEvent("begin_checkout", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasReported and Reason travel together; the reason text is logged even when the flag is
     * false.
     */
    public static void userReported(Context context, String userId, String profileId, boolean hasReported, String reason){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ProfileID", profileId);
            bundle.putBoolean("HasReported", hasReported);
            bundle.putString("Reason", reason);
            analytics.logEvent("UserReported", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ChooseCoverCancelled, ChooseCoverClicked and ChooseCoverDone form a group that all carry
     * UserID; only Done adds a further field.
     */
    public static void chooseCoverCancelled(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("ChooseCoverCancelled", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasRestricted holds the direction, so restricting and lifting a restriction both log
     * UserRestricted.
     */
    public static void userRestricted(Context context, String userId, String profileId, boolean hasRestricted){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ProfileID", profileId);
            bundle.putBoolean("HasRestricted", hasRestricted);
            analytics.logEvent("UserRestricted", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs ChooseCoverClicked with only the user id.
     */
    public static void chooseCoverClicked(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("ChooseCoverClicked", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the shared per-video key set with no extra field, so VideoCopyLink differs from
     * videoDownloaded, videoNotInterested and others only by its event name.
     */
    public static void videoCopyLink(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VideoCopyLink", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ChosenFrom is the only field this cover event adds beyond UserID.
     */
    public static void chooseCoverDone(Context context, String userId, String chosenFrom){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("ChosenFrom", chosenFrom);
            analytics.logEvent("ChooseCoverDone", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same thirteen keys as videoCopyLink, logged as VideoDownloaded.
     */
    public static void videoDownloaded(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VideoDownloaded", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as beginCheckout, including the fixed INR currency and value, but under the
     * custom name CoinPurchaseCancelled instead of a predefined event.
     */
    public static void coinPurchaseCancelled(Context context, String userId, String source, int coins, int packageId, double amount){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("currency","INR");
            bundle.putDouble("value", amount);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            analytics.logEvent("CoinPurchaseCancelled",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Liked holds like versus unlike, so both directions log VideoLiked; unlike the other video
     * events, UserID is normalised before it is stored.
     */
    public static void videoLiked(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, boolean liked, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            // A null or empty user id is replaced by the four-letter text null. Example: userId ""
            // logs UserID null, while userId u1 logs u1 unchanged; a null userId never reaches
            // putString.
            bundle.putString("UserID", userId==null || userId.length() ==0 ? "null" : userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            bundle.putBoolean("Liked", liked);
            analytics.logEvent("VideoLiked", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs CreatedPassword with only the user id.
     */
    public static void createdPassword(Context context, String userId){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("CreatedPassword", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared per-video key set, logged as VideoNotInterested.
     */
    public static void videoNotInterested(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VideoNotInterested", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the explore title under Title; exploreSection uses the same key, so the two events
     * differ only in name.
     */
    public static void exploreMoreVideos(Context context, String title){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Title", title);
            analytics.logEvent("ExploreMoreVideos",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses its own smaller key set: VideoTitle with a capital V, no VideoID, and publish details
     * such as PrivacyType, VideoFileName and PublishType; AllowComments is a boolean and
     * VideoDuration an int.
     */
    public static void videoPublished(Context context, String userId, String videoTitle, int videoDuration, String soundId, String originalSoundId, boolean allowComments, String privacyType, String videoFileName, String publishType){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("VideoTitle", videoTitle);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("OriginalSoundID", originalSoundId);
            bundle.putBoolean("AllowComments", allowComments);
            bundle.putString("PrivacyType", privacyType);
            bundle.putString("VideoFileName", videoFileName);
            bundle.putString("PublishType", publishType);
            analytics.logEvent("VideoPublished", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same Title key as exploreMoreVideos, logged as ExploreSection.
     */
    public static void exploreSection(Context context, String title){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Title", title);
            analytics.logEvent("ExploreSection",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged under the lowercase name share, which matches the library's predefined share event,
     * and includes the standard-named keys method, item_id and content_type next to the custom
     * video keys.
     */
    public static void shareVideo(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String method, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("method",method);
            // The video id is sent twice: under VideoID for the custom keys and under item_id for
            // the predefined share parameters.
            bundle.putString("item_id",videoId);
            // content_type is filled with the video's tag text, so that parameter varies with each
            // video's tags instead of holding a fixed category.
            bundle.putString("content_type",videoTags);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("share", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key isFavorite starts lower-case, unlike IsFavorite in soundAddedToFavorite, and this event
     * also carries SoundTitle and SoundArtist.
     */
    public static void favoriteAudio(Context context, String userId, String soundId, String soundTitle, String soundArtist, boolean isFavorite){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("SoundArtist", soundArtist);
            bundle.putBoolean("isFavorite", isFavorite);
            analytics.logEvent("FavoriteAudio", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared per-video key set, logged as VideoSoundClicked.
     */
    public static void videoSoundClicked(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VideoSoundClicked", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source is the only parameter recorded when the camera is opened.
     */
    public static void openCamera(Context context, String source){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("Source", source);
            analytics.logEvent("OpenCamera",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared per-video key set, logged as VideoWatchStart; videoWatched adds how much was played.
     */
    public static void videoWatchStart(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VideoWatchStart", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HasFollowed again holds the direction, with HashTagID and HashTagTitle identifying the tag.
     */
    public static void hashTagFollowed(Context context, String userId, String hashTagId, String hashTagTitle, boolean hasFollowed){

        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("HashTagID", hashTagId);
            bundle.putString("HashTagTitle", hashTagTitle);
            bundle.putBoolean("HasFollowed", hasFollowed);
            analytics.logEvent("HashTagFollowed", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extends the per-video key set with VideoPlayedDuration as an int and FinishedWatching as a
     * boolean; the played duration is logged as given, with no comparison against VideoDuration.
     */
    public static void videoWatched(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, int videoPlayedDuration,boolean finishedWatching, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            bundle.putInt("VideoPlayedDuration",videoPlayedDuration);
            bundle.putBoolean("FinishedWatching",finishedWatching);
            analytics.logEvent("VideoWatched", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors signUpCompleted: Success splits outcomes within one LoginCompleted name, and the
     * literal key method matches Param.METHOD.
     */
    public static void loginCompleted(Context context, String method, String userId, String source, boolean success){

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("method", method);
            bundle.putString("Source", source);
            bundle.putString("UserID", userId);
            bundle.putBoolean("Success", success);
            analytics.logEvent("LoginCompleted", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a visit to a sound's detail page with Source, SoundType and both sound ids; no
     * artist is sent, unlike usedSound.
     */
    public static void visitSoundDetail(Context context, String userId, String soundId, String soundTitle, String source, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("SoundID", soundId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("Source", source);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            analytics.logEvent("VisitSoundDetail", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the library constants for the login event and method key, with Source added as a custom
     * parameter.
     */
    public static void login(Context context, String method, String source){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, method);
            bundle.putString("Source", source);
            analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls mentions.length() before anything else, so a null mentions throws inside the try, gets
     * printed, and no event is logged.
     */
    public static void userMentions(Context context, String userId, String mentions){
        try {
            // Empty mentions text logs nothing at all, not even UserID.
            if(mentions.length() > 0) {
                analytics = FirebaseAnalytics.getInstance(context);

                Bundle bundle = new Bundle();
                bundle.putString("UserID", userId);

                // If the text contains any comma, its last character is dropped. Example: "@a,@b,"
                // becomes "@a,@b"; text without a comma, such as "@a", is logged unchanged.
                if (mentions.contains(",")) {
                    bundle.putString("Mentions", mentions.substring(0, mentions.length() - 1));
                } else {
                    bundle.putString("Mentions", mentions);
                }
                analytics.logEvent("UserMentions", bundle);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gift events carry ContentType Coins, Coins, PackageID and GiftedToUser but, unlike purchase,
     * no currency or value.
     */
    public static void onCancelGiftCoins(Context context, String userId, String source, int coins, int packageId, String giftedToUser){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            bundle.putString("GiftedToUser", giftedToUser);
            analytics.logEvent("OnCancelGiftCoins",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs OnCompleteAddPaytmNumber with only UserID; the add and update init and complete events
     * all share this one-field shape.
     */
    public static void onCompleteAddPaytmNumber(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("OnCompleteAddPaytmNumber",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as onCancelGiftCoins and onInitGiftCoins, differing only in the event name.
     */
    public static void onCompleteGiftCoins(Context context, String userId, String source, int coins, int packageId, String giftedToUser){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            bundle.putString("GiftedToUser", giftedToUser);
            analytics.logEvent("OnCompleteGiftCoins",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs OnCompleteUpdatePaytmNumber with only UserID.
     */
    public static void onCompleteUpdatePaytmNumber(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("OnCompleteUpdatePaytmNumber",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs OnInitAddPaytmNumber with only UserID.
     */
    public static void onInitAddPaytmNumber(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("OnInitAddPaytmNumber",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs OnInitGiftCoins with the shared gift payload under its own event name.
     */
    public static void onInitGiftCoins(Context context, String userId, String source, int coins, int packageId, String giftedToUser){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            bundle.putString("GiftedToUser", giftedToUser);
            analytics.logEvent("OnInitGiftCoins",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs OnInitUpdatePaytmNumber with only UserID.
     */
    public static void onInitUpdatePaytmNumber(Context context, String userId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            analytics.logEvent("OnInitUpdatePaytmNumber",bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged under the lowercase name purchase, matching the predefined event. It carries the
     * transaction id under the library's TRANSACTION_ID key, currency fixed to INR and the amount
     * under value as a double, plus the custom Coins, PackageID, Source and ContentType keys
     * shared with beginCheckout.
     */
    public static void purchase(Context context, String userId, String source, int coins, int packageId, double amount, String transactionId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("ContentType", "Coins");
            bundle.putString("UserID", userId);
            bundle.putString("Source", source);
            bundle.putInt("Coins", coins);
            bundle.putInt("PackageID", packageId);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
            bundle.putString("currency","INR");
            bundle.putDouble("value", amount);
            analytics.logEvent("purchase", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the comment text under Comment to the shared per-video key set; the text is logged
     * exactly as passed.
     */
    public static void addingComment(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String comment, String soundType, String originalSoundId){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoId);
            bundle.putString("VideoUploadedBy", videoUploadedBy);
            bundle.putString("videoTitle", videoTitle);
            bundle.putString("VideoTags", videoTags);
            bundle.putString("VideoLanguage", videoLanguage);
            bundle.putString("VideoCategory", videoCategory);
            bundle.putInt("VideoDuration", videoDuration);
            bundle.putString("SoundID", soundId);
            bundle.putString("UserID", userId);
            bundle.putString("SoundTitle", soundTitle);
            bundle.putString("CreatorID", creatorId);
            bundle.putString("SoundType", soundType);
            bundle.putString("OriginalSoundID", originalSoundId);
            bundle.putString("Comment",comment);
            analytics.logEvent("AddingComment", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs interests as passed with no emptiness check, unlike setUserProperties, which skips
     * empty interests.
     */
    public static void recordInterests(Context context, String userId, String interests){
        try {
            analytics = FirebaseAnalytics.getInstance(context);

            Bundle bundle = new Bundle();
            bundle.putString("UserID", userId);
            bundle.putString("Interests", interests);
            analytics.logEvent("RecordInterests", bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // The same events under the names the screens call them by.
    public static void hashtagClicked(Context context, String title) {
        exploreMoreVideos(context, title);
    }

    public static void logBirthdaySkipped(Context context, String userId) {
        skipDob(context, userId);
    }

    public static void logCoverCancelled(Context context, String userId) {
        chooseCoverCancelled(context, userId);
    }

    public static void logCoverSelected(Context context, String userId, String chosenFrom) {
        chooseCoverDone(context, userId, chosenFrom);
    }

    public static void logGiftCancelled(Context context, String userId, String source, int coins, int packageId, String giftedToUser) {
        onCancelGiftCoins(context, userId, source, coins, packageId, giftedToUser);
    }

    public static void logGiftConfirmed(Context context, String userId, String source, int coins, int packageId, String giftedToUser) {
        onCompleteGiftCoins(context, userId, source, coins, packageId, giftedToUser);
    }

    public static void logGiftPackageSelected(Context context, String userId, String source, int coins, int packageId, String giftedToUser) {
        onInitGiftCoins(context, userId, source, coins, packageId, giftedToUser);
    }

    public static void logHashTagClicked(Context context, String title) {
        exploreMoreVideos(context, title);
    }

    public static void logInterestsSaved(Context context, String userId, String interests) {
        recordInterests(context, userId, interests);
    }

    public static void logInterestsSkipped(Context context) {
        skipChooseInterests(context);
    }

    public static void logLanguagesSaved(Context context, String userId, String languages) {
        recordLanguages(context, userId, languages);
    }

    public static void logLanguagesSkipped(Context context) {
        skipChooseLanguages(context);
    }

    public static void logLinkCopied(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId) {
        videoCopyLink(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, soundType, originalSoundId);
    }

    public static void logLoginClick(Context context, String method, String source) {
        login(context, method, source);
    }

    public static void logLoginSuccess(Context context, String method, String userId, String source, boolean success) {
        loginCompleted(context, method, userId, source, success);
    }

    public static void logNotInterested(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId) {
        videoNotInterested(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, soundType, originalSoundId);
    }

    public static void logPasswordSkipped(Context context, String userId) {
        skipCreatePassword(context, userId);
    }

    public static void logPasswordUpdated(Context context, String userId) {
        createdPassword(context, userId);
    }

    public static void logPaymentCancelled(Context context, String userId, String source, int coins, int packageId, double amount) {
        coinPurchaseCancelled(context, userId, source, coins, packageId, amount);
    }

    public static void logPaymentInitiated(Context context, String userId, String source, int coins, int packageId, double amount) {
        beginCheckout(context, userId, source, coins, packageId, amount);
    }

    public static void logPaymentSuccess(Context context, String userId, String source, int coins, int packageId, double amount, String transactionId) {
        purchase(context, userId, source, coins, packageId, amount, transactionId);
    }

    public static void logProfileOpened(Context context, String userId, String creatorId, String source) {
        userProfileVisit(context, userId, creatorId, source);
    }

    public static void logSoundClicked(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId) {
        videoSoundClicked(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, soundType, originalSoundId);
    }

    public static void logSoundOpened(Context context, String userId, String soundId, String soundTitle, String source, String soundType, String originalSoundId) {
        visitSoundDetail(context, userId, soundId, soundTitle, source, soundType, originalSoundId);
    }

    public static void logSoundSelection(Context context, String userId, String soundId, String soundTitle, String soundArtist, String source, String soundType, String originalSoundId) {
        searchSoundSelection(context, userId, soundId, soundTitle, soundArtist, source, soundType, originalSoundId);
    }

    public static void logVideoDownloaded(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId) {
        videoDownloaded(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, soundType, originalSoundId);
    }

    public static void logVideoLiked(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, boolean liked, String soundType, String originalSoundId) {
        videoLiked(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, liked, soundType, originalSoundId);
    }

    public static void logVideoPlayStarted(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String soundType, String originalSoundId) {
        videoWatchStart(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, soundType, originalSoundId);
    }

    public static void logVideoReported(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String reason, String soundType, String originalSoundId) {
        reportVideo(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, reason, soundType, originalSoundId);
    }

    public static void logVideoShared(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, String method, String soundType, String originalSoundId) {
        shareVideo(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, method, soundType, originalSoundId);
    }

    public static void logVideoWatched(Context context, String userId, String videoId, String videoTitle, String videoTags, String videoLanguage, String videoCategory, int videoDuration, String soundId, String soundTitle, String videoUploadedBy, String creatorId, int videoPlayedDuration, boolean finishedWatching, String soundType, String originalSoundId) {
        videoWatched(context, userId, videoId, videoTitle, videoTags, videoLanguage, videoCategory, videoDuration, soundId, soundTitle, videoUploadedBy, creatorId, videoPlayedDuration, finishedWatching, soundType, originalSoundId);
    }

    public static void soundUsed(Context context, String userId, String soundId, String soundTitle, String soundArtist, String source, String soundType, String originalSoundId) {
        usedSound(context, userId, soundId, soundTitle, soundArtist, source, soundType, originalSoundId);
    }

    /** The short form the splash screen calls before any screen opens: the user id and the device id. */
    public static void setUserProperties(Context context, String userId, String deviceId) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserProperty("DeviceID", deviceId);
            analytics.setUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
