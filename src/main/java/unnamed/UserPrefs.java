/*
 * Persists the signed-in user's profile, onboarding progress, notification switches and app
 * counters in the app's default SharedPreferences, one key per value. A single process-wide
 * instance must be set up with initializeInstance(context) before getInstance() is called; every
 * accessor then works through the static preferences handle that the constructor fills. Each
 * setter writes one key and calls commit(), so the value is saved before the call returns. Each
 * getter reads the same key back and, when it has never been written, returns either a literal or
 * one of the instance fields below.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPrefs {

    /**
     * Static, so the whole process shares one handle; it stays null until the private constructor
     * runs, which only initializeInstance triggers.
     */
    private static SharedPreferences preferences = null;
    private static UserPrefs instance;

    /**
     * Fields in this group are fallbacks for getters whose key is absent, and this class never
     * assigns them. Those without an initializer, like this one, make their getter return null,
     * while the others give an empty string or a fixed default.
     */
    String accessToken;


    String userId = "";

    String userImage = "";
    String userType;

    String username = "";
    String email = "";
    String dob = "";
    String gender = "";
    String mobile;
    /**
     * Returned by getTelCode() until setTelCode stores a value, so a fresh install reads "+91".
     */
    String telCode = "+91";


    String deviceToken;

    String firebaseUid;
    String fullName;


    /**
     * The keys for these three boolean flags come from AppConstants, not literals. If those
     * constants change, flags saved under the old keys are no longer read and fall back to false.
     */
    private static final String loginFlagKey = AppConstants.loginFlagKey;
    private static final String notificationFlagKey = AppConstants.notificationKey;
    private static final String loginSkipFlagKey = AppConstants.loginSkipFlagKey;


    /**
     * Always opens the context's default preferences file, so any other code that reads that file
     * sees the same keys and values.
     */
    private UserPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, change
     * nothing. It is synchronized together with getInstance, so two threads cannot both create
     * one.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
    }

    public static synchronized UserPrefs getInstance() {
        if (instance == null) {
            // Fails at the first use instead of returning null, which makes a missing
            // initializeInstance call at startup easy to spot.
            throw new IllegalStateException(UserPrefs.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }


    public String getTempPassword() {
        // Returns an empty string, not null, when nothing was stored.
        return preferences.getString("KeyTempPassword", "");
    }

    public void setUserId(String value) {
        // commit() writes on the calling thread and its boolean result is dropped, so a failed
        // write goes unnoticed; every setter here follows the same pattern.
        preferences.edit().putString("UserID", value).commit();

    }

    public String getAccessToken() {
        // Falls back to the accessToken field, which is null unless assigned, so before
        // setAccessToken runs, callers get null rather than "".
        return preferences.getString("KEY_USER_ACCESS_TOKEN", accessToken);
    }


    public void setUserImage(String value) {
        preferences.edit().putString("KeyUserImage", value).commit();

    }

    public String getDob() {
        return preferences.getString("Userdob", dob);
    }

    public void setInstallSource(String value) {
        preferences.edit().putString("KEY_INSTALL_SOURCE", value).commit();

    }

    public int getInterestsCount() {
        // Uses the same KEY_USER_INTERESTS_COUNT key as getInterestsCountAlt and both setters, so
        // all four see one number; 0 means never written.
        return preferences.getInt("KEY_USER_INTERESTS_COUNT", 0);
    }

    public void setInterestsCount(int value) {
        preferences.edit().putInt("KEY_USER_INTERESTS_COUNT", value).commit();

    }

    public String getEmail() {
        return preferences.getString("Useremail", email);
    }

    public void setLanguagesCount(int value) {
        preferences.edit().putInt("KEY_USER_LANGUAGES_COUNT", value).commit();

    }

    public String getGender() {
        return preferences.getString("UserGender", gender);
    }


    public void setExtraValue(String value) {
        // The key name comes from AppConstants.keyUserLevel; getExtraValue reads it back with ""
        // as the default.
        preferences.edit().putString(AppConstants.keyUserLevel, value).commit();

    }

    public int getGenderCount() {
        return preferences.getInt("KEY_USER_GENDER_COUNT", 0);
    }

    public void setMobile(String value) {
        preferences.edit().putString("KeyUserMobile", value).commit();

    }

    public String getUserId() {
        // Defaults to the userId field, which is "", so an unset id reads as an empty string,
        // never null.
        return preferences.getString("UserID", userId);
    }

    public void setUsername(String value) {
        preferences.edit().putString("Username", value).commit();

    }

    public String getUserImage() {
        return preferences.getString("KeyUserImage", userImage);
    }

    public void setReferralLink(String value) {
        preferences.edit().putString("KeyUserReferralLink", value).commit();

    }

    public String getInstallSource() {
        return preferences.getString("KEY_INSTALL_SOURCE", "");
    }

    public void setUserType(String value) {
        preferences.edit().putString("KeyUserType", value).commit();

    }

    public int getInterestsCountAlt() {
        return preferences.getInt("KEY_USER_INTERESTS_COUNT", 0);
    }

    public void setVerified(boolean value) {
        preferences.edit().putBoolean("KEY_USER_VERIFIED", value).commit();

    }

    public int getLanguagesCount() {
        return preferences.getInt("KEY_USER_LANGUAGES_COUNT", 0);
    }

    public String getExtraValue() {
        return preferences.getString(AppConstants.keyUserLevel, "");
    }

    public String getMobile() {
        // The mobile field has no initializer, so this returns null until setMobile stores a
        // number.
        return preferences.getString("KeyUserMobile", mobile);
    }

    public String getUsername() {
        return preferences.getString("Username", username);
    }

    public String getReferralLink() {
        return preferences.getString("KeyUserReferralLink", "");
    }

    public String getUserType() {
        // Returns null until setUserType runs, because the userType fallback field is never
        // initialized.
        return preferences.getString("KeyUserType", userType);
    }

    public boolean isVerified() {
        return preferences.getBoolean("KEY_USER_VERIFIED", false);
    }

    public void setAdvertizerId(String value) {
        preferences.edit().putString("KEY_ADVERTIZER_ID", value).commit();

    }

    public void setAppOpenCount(int value) {
        // Only stores the number it is given; counting an app open means reading getAppOpenCount,
        // adding one and writing it back, which is not atomic.
        preferences.edit().putInt("APP_OPEN_COUNT", value).commit();

    }

    public void setPrimaryValue(String value) {
        // Both this key and the one in setSecondaryValue come from AppConstants; the matching
        // getters default to "".
        preferences.edit().putString(AppConstants.mlPreferenceConstantKey, value).commit();

    }

    public void setSecondaryValue(String value) {
        preferences.edit().putString(AppConstants.searchPreferenceConstantKey, value).commit();

    }

    public void setLanguages(String value) {
        preferences.edit().putString("KEY_LANGUAGES", value).commit();

    }

    public void setDeviceToken(String value) {
        preferences.edit().putString("KeyDeviceToken", value).commit();

    }

    public void setCommentsNotifications(String value) {
        preferences.edit().putString("KEY_ENABLED_COMMENTS_NOTIFICATIONS", value).commit();

    }

    public String getAdvertizerId() {
        return preferences.getString("KEY_ADVERTIZER_ID", "");
    }

    public void setFollowersNotifications(String value) {
        preferences.edit().putString("KEY_ENABLED_FOLLOWERS_NOTIFICATIONS", value).commit();

    }

    public int getAppOpenCount() {
        return preferences.getInt("APP_OPEN_COUNT", 0);
    }

    public void setLikesNotifications(String value) {
        preferences.edit().putString("KEY_ENABLED_LIKES_NOTIFICATIONS", value).commit();

    }


    public String getPrimaryValue() {
        return preferences.getString(AppConstants.mlPreferenceConstantKey, "");
    }

    public void setMentionsNotifications(String value) {
        preferences.edit().putString("KEY_ENABLED_MENTIONS_NOTIFICATIONS", value).commit();

    }


    public String getSecondaryValue() {
        return preferences.getString(AppConstants.searchPreferenceConstantKey, "");
    }

    public void setNotificationsEnabled(String value) {
        preferences.edit().putString("KEY_ENABLED_NOTIFICATIONS", value).commit();

    }

    public String getLanguages() {
        return preferences.getString("KEY_LANGUAGES", "");
    }

    public void setFirebaseUid(String value) {
        preferences.edit().putString("KEY_FIREBASE_UID", value).commit();

    }

    public String getDeviceToken() {
        // Falls back to the uninitialized deviceToken field, so this returns null until a token is
        // stored.
        return preferences.getString("KeyDeviceToken", deviceToken);
    }

    public void setFullName(String value) {
        preferences.edit().putString("KeyFullName", value).commit();

    }

    public String getCommentsNotifications() {
        // Notification switches are stored as the strings "true"/"false" rather than booleans, and
        // every getter defaults to "true", so each category counts as on until a value is written.
        return preferences.getString("KEY_ENABLED_COMMENTS_NOTIFICATIONS", "true");
    }


    public void setInterests(String value) {
        preferences.edit().putString("KEY_INTERESTS", value).commit();

    }

    public String getFollowersNotifications() {
        return preferences.getString("KEY_ENABLED_FOLLOWERS_NOTIFICATIONS", "true");
    }


    public void setInterestsSkip(boolean value) {
        preferences.edit().putBoolean("KEY_INTERESTS_SKIP", value).commit();

    }

    public String getLikesNotifications() {
        return preferences.getString("KEY_ENABLED_LIKES_NOTIFICATIONS", "true");
    }


    public void setLanguagesSkip(boolean value) {
        preferences.edit().putBoolean("KEY_LANGUAGES_SKIP", value).commit();

    }

    public String getMentionsNotifications() {
        return preferences.getString("KEY_ENABLED_MENTIONS_NOTIFICATIONS", "true");
    }


    public void setLoginSkipFlag(boolean value) {
        // Stored as a real boolean; isLoginSkipFlag returns false when it was never written.
        preferences.edit().putBoolean(loginSkipFlagKey, value).commit();

    }

    public String getNotificationsEnabled() {
        return preferences.getString("KEY_ENABLED_NOTIFICATIONS", "true");
    }

    public void setLoginFlag(boolean value) {
        preferences.edit().putBoolean(loginFlagKey, value).commit();

    }

    public String getFirebaseUid() {
        return preferences.getString("KEY_FIREBASE_UID", firebaseUid);
    }

    public void setNextScreen(String value) {
        preferences.edit().putString("KEY_NEXT_SCREEN", value).commit();

    }

    public String getFullName() {
        return preferences.getString("KeyFullName", fullName);
    }

    public void setNotificationFlag(boolean value) {
        preferences.edit().putBoolean(notificationFlagKey, value).commit();

    }

    public void setPlayingItem(int value) {
        // Holds an int position; getPlayingItem returns 0 when unset, which looks the same as a
        // stored 0.
        preferences.edit().putInt("KEY_PLAYING_ITEM", value).commit();

    }


    public String getInterests() {
        return preferences.getString("KEY_INTERESTS", "");
    }

    public void setPlayingList(String value) {
        preferences.edit().putString("KEY_PLAYING_LIST", value).commit();

    }

    public boolean isInterestsSkip() {
        return preferences.getBoolean("KEY_INTERESTS_SKIP", false);
    }

    public void setPushNotifToken(String value) {
        // Uses the key "push_notif_token", which is separate from KeyDeviceToken, so
        // setDeviceToken and this setter never overwrite each other.
        preferences.edit().putString("push_notif_token", value).commit();

    }

    public boolean isLanguagesSkip() {
        return preferences.getBoolean("KEY_LANGUAGES_SKIP", false);
    }

    public void setShownPlaystoreRating(boolean value) {
        preferences.edit().putBoolean("SHOWN_PLAYSTORE_RATING", value).commit();

    }


    public boolean isLoginSkipFlag() {
        return preferences.getBoolean(loginSkipFlagKey, false);
    }

    public void setTelCode(String value) {
        preferences.edit().putString("KEYTelCode", value).commit();

    }

    public boolean isLoginFlag() {
        return preferences.getBoolean(loginFlagKey, false);
    }

    public void setTempEmail(String value) {
        preferences.edit().putString("KeyTempEmail", value).commit();

    }

    public String getMentionedUserIds() {
        return preferences.getString("MENTIONED_USER_IDS", "");
    }


    public void setTempPassword(String value) {
        preferences.edit().putString("KeyTempPassword", value).commit();

    }


    public boolean isNotificationFlag() {
        return preferences.getBoolean(notificationFlagKey, false);
    }


    public void setAccessToken(String value) {
        preferences.edit().putString("KEY_USER_ACCESS_TOKEN", value).commit();

    }

    public int getPlayingItem() {
        return preferences.getInt("KEY_PLAYING_ITEM", 0);
    }

    public void setDob(String value) {
        preferences.edit().putString("Userdob", value).commit();

    }

    public String getPlayingList() {
        return preferences.getString("KEY_PLAYING_LIST", "");
    }


    public void setInterestsCountAlt(int value) {
        // Writes the same key as setInterestsCount, so either setter replaces the other's value.
        preferences.edit().putInt("KEY_USER_INTERESTS_COUNT", value).commit();

    }

    public boolean isShownPlaystoreRating() {
        return preferences.getBoolean("SHOWN_PLAYSTORE_RATING", false);
    }

    public void setEmail(String value) {
        preferences.edit().putString("Useremail", value).commit();

    }


    public String getTelCode() {
        // For example, before setTelCode runs this returns the telCode field, "+91"; after
        // setTelCode("+1") it returns "+1".
        return preferences.getString("KEYTelCode", telCode);
    }

    public void setGender(String value) {
        preferences.edit().putString("UserGender", value).commit();

    }


    public String getTempEmail() {
        // Returns "" when no temporary email was stored, which is the same default as
        // getTempPassword.
        return preferences.getString("KeyTempEmail", "");
    }

    public void setGenderCount(int value) {
        preferences.edit().putInt("KEY_USER_GENDER_COUNT", value).commit();

    }

    // The setup calls under other names: each sets up the single instance like initializeInstance.
    public static void init(Context context) {
        initializeInstance(context);
    }

    public static void initialize(Context context) {
        initializeInstance(context);
    }

    public static void initPrefs(Context context) {
        initializeInstance(context);
    }

    public static void refresh(Context context) {
        initializeInstance(context);
    }

    /**
     * Sets up the instance and forgets which sound row was playing; the callers then record the
     * list that plays now.
     */
    public static void clear(Context context) {
        initializeInstance(context);
        preferences.edit().remove("KEY_PLAYING_ITEM").remove("KEY_PLAYING_LIST").commit();
    }

    public static void clearPlaying(Context context) {
        clear(context);
    }

    /**
     * Sets up the instance and removes the signed-in user's data (id, token, profile and login
     * flags); the device's tokens and the app counters stay.
     */
    public static void clearUserData(Context context) {
        initializeInstance(context);
        preferences.edit().remove("UserID").remove("KEY_USER_ACCESS_TOKEN").remove("KeyUserImage")
                .remove("Userdob").remove("Useremail").remove("UserGender").remove("KeyUserMobile")
                .remove("Username").remove("KeyFullName").remove("KeyUserType").remove("KEY_USER_BIO")
                .remove(loginFlagKey).commit();
    }

    /** The values are read from the preferences on each call, so there is nothing to load. */
    public void loadPreferences() {
    }

    // The device's session: set once the backend has registered this install (user id and token).
    public boolean isLoggedIn() {
        return isLoginFlag();
    }

    public void setLoggedIn(boolean value) {
        setLoginFlag(value);
    }

    public void setLoggedOut(boolean value) {
        setLoginFlag(!value);
    }

    public boolean isUserLoggedIn() {
        return isLoginFlag();
    }

    public boolean isUserSignedIn() {
        return isLoginFlag();
    }

    public void resetLoginState() {
        setLoginFlag(false);
    }

    // The same signed-in state under the e-mail screens' and the account tab's name: the callers
    // gate on it as they gate on isLoggedIn (with a user id other than "0").
    public boolean isFlagN() {
        return isLoginFlag();
    }

    public void setFlagN(boolean value) {
        setLoginFlag(value);
    }

    // Sign-up or login skipped: the user goes on without an account.
    public void setSignUpSkipped(boolean value) {
        setLoginSkipFlag(value);
    }

    public void setLoginSkipped(boolean value) {
        setLoginSkipFlag(value);
    }

    public void resetSignupState() {
        setLoginSkipFlag(false);
    }

    /**
     * The two flags the splash screen routes on: an account user, or one who skipped sign-up.
     * When neither is set, the sign-up screen opens.
     */
    public boolean getInstagramInterestsPreference() {
        return isFlagN();
    }

    public boolean getYouTubeInterestsPreference() {
        return isLoginSkipFlag();
    }

    public void setProfileIncomplete(boolean value) {
        preferences.edit().putBoolean("KEY_PROFILE_INCOMPLETE", value).commit();
    }

    public void setAccountDeleted(boolean value) {
        preferences.edit().putBoolean("KEY_ACCOUNT_DELETED", value).commit();
    }

    // The session token under the callers' other names.
    public String getAuthToken() {
        return getAccessToken();
    }

    public String getSessionToken() {
        return getAccessToken();
    }

    public String getSessionId() {
        return getAccessToken();
    }

    public String getClientToken() {
        return getAccessToken();
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getUserToken() {
        return getAccessToken();
    }

    public String getUserAccessToken() {
        return getAccessToken();
    }

    // The installation token, the same value setDeviceToken stores.
    public String getInstallationToken() {
        return getDeviceToken();
    }

    public void setInstallationToken(String value) {
        setDeviceToken(value);
    }

    public void setInstanceToken(String value) {
        setDeviceToken(value);
    }

    public void setFcmToken(String value) {
        setPushNotifToken(value);
    }

    public String getAdvertiserId() {
        return getAdvertizerId();
    }

    public void setAdvertisingId(String value) {
        setAdvertizerId(value);
    }

    public void setUtmSource(String value) {
        setInstallSource(value);
    }

    public String getUserID() {
        return getUserId();
    }

    public String getUserName() {
        return getUsername();
    }

    public void setUserName(String value) {
        setUsername(value);
    }

    public String getProfilePicture() {
        return getUserImage();
    }

    public void setProfileImage(String value) {
        setUserImage(value);
    }

    public String getMobileNumber() {
        return getMobile();
    }

    public void setMobileNumber(String value) {
        setMobile(value);
    }

    public void setVerifiedPhoneNumber(String value) {
        setMobile(value);
    }

    public void setCountryCode(String value) {
        setTelCode(value);
    }

    public String getDateOfBirth() {
        return getDob();
    }

    public String getBio() {
        return preferences.getString("KEY_USER_BIO", "");
    }

    public void setBio(String value) {
        preferences.edit().putString("KEY_USER_BIO", value).commit();
    }

    public String getResetCode() {
        return preferences.getString("KEY_RESET_CODE", "");
    }

    public void setResetCode(String value) {
        preferences.edit().putString("KEY_RESET_CODE", value).commit();
    }

    // Onboarding: the chosen interests and languages and whether each step was skipped.
    public String getSelectedInterests() {
        return getInterests();
    }

    public String getUserInterests() {
        return getInterests();
    }

    public void setUserInterests(String value) {
        setInterests(value);
    }

    public String getSelectedLanguages() {
        return getLanguages();
    }

    public String getContentLanguages() {
        return getLanguages();
    }

    public void setContentLanguages(String value) {
        setLanguages(value);
    }

    public String getLanguage() {
        return getLanguages();
    }

    public boolean isChooseInterestsSkipped() {
        return isInterestsSkip();
    }

    public void setInterestsSkipped(boolean value) {
        setInterestsSkip(value);
    }

    public boolean isChooseLanguagesSkipped() {
        return isLanguagesSkip();
    }

    public void setStageNextScreen(String value) {
        setNextScreen(value);
    }

    public void setNextStage(String value) {
        setNextScreen(value);
    }

    // The home screen's prompt counters.
    public int getGenderPromptCount() {
        return getGenderCount();
    }

    public void setGenderPromptCount(int value) {
        setGenderCount(value);
    }

    public int getLanguagePromptCount() {
        return getLanguagesCount();
    }

    public void setLanguagePromptCount(int value) {
        setLanguagesCount(value);
    }

    public int getInterestPromptCount() {
        return getInterestsCount();
    }

    public void setInterestPromptCount(int value) {
        setInterestsCount(value);
    }

    public int getDobPromptCount() {
        return preferences.getInt("KEY_USER_DOB_COUNT", 0);
    }

    public void setDobPromptCount(int value) {
        preferences.edit().putInt("KEY_USER_DOB_COUNT", value).commit();
    }

    public int getReviewPromptCount() {
        return getAppOpenCount();
    }

    public void setReviewPromptCount(int value) {
        setAppOpenCount(value);
    }

    public boolean isReviewShown() {
        return isShownPlaystoreRating();
    }

    public void setReviewShown(boolean value) {
        setShownPlaystoreRating(value);
    }

    public boolean isDeviceInfoSent() {
        return preferences.getBoolean("KEY_DEVICE_INFO_SENT", false);
    }

    public void setDeviceInfoSent(boolean value) {
        preferences.edit().putBoolean("KEY_DEVICE_INFO_SENT", value).commit();
    }
}
