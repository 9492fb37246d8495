/*
 * Holds the user-facing message strings shown by the app's screens for network, server, sign-up,
 * login and OTP results.
 */
package unnamed;

public class Messages {
    /**
     * The fields are public, static and not final, so any code can replace a message at runtime
     * and every later reader sees the new text.
     */
    public static String PleaseWait = "Please Wait...";
    public static String NoInternet = "No Internet connection";
    public static String NoInternetRetry = "No internet connection. Connect to the internet and try again";
    public static String ServerError = "There was an error while connecting to server, Please try again!";
    public static String Refresh = "Refresh";
    public static String NoData = "No data found";
    public static String PrivacyPolicy = "Privacy policy";
    public static String TermsOfUse = "Terms of use";
    /**
     * This prompt text ends without a space or full stop, so whatever follows it on screen
     * supplies the rest of the sentence.
     */
    public static String ContinuePrompt = "By continuing, you agree to Clipora";

    public static String VerifyDeviceError = "Sorry, We could not verify your device right now, Please try again later.";

    public static String MobileExists = "The mobile number which you have entered is already exists. Please enter another mobile number.";
    public static String EmailExists = "Email ID which you have entered is already exists. Please enter another email ID";
    public static String InvalidOtp = "Invalid OTP";
    public static String InactiveUser = "Inactive user";
    public static String OtpNotDelivered = "OTP not delivered";
    public static String LoginFailed = "User login has been failed. Please check the details which you have entered";


    /**
     * UsernameExists and UsernameDuplicate hold the same text, as do NoData and NoResults;
     * changing one field leaves its twin unchanged.
     */
    public static String UsernameExists = "Username already exists";
    public static String InvalidHashtag = "Invalid Hashtag";
    public static String UsernameDuplicate = "Username already exists";
    public static String PasswordCreationFailed = "Password creation has been failed";
    public static String OtpVerificationFailed = "OTP verification has been failed";


    public static String NoResults = "No data found";
    public static String UserCreationFailed = "User creation has been failed";
    public static String UserCreationFailedCaps = "USER CREATION FAILED";
    /**
     * Shown when sign-in is tried with a mobile number that has no account, and asks the user to
     * sign up.
     */
    public static String MobileNotRegistered = "The entered mobile number is not registered with Clipora. Please Sign Up to continue.";

    public static String GenericError = "There was an error, We are fixing it.";

    // Messages of the toasts and dialogs that the screens show under these names.
    public static String defaultToastMessage = ServerError;
    public static String alternateToastMessage = NoInternet;
    public static String defaultErrorMessage = "Something went wrong, please try again";
    public static String LOADING = PleaseWait;
    public static String LOADING_MESSAGE = PleaseWait;
    public static String PROGRESS_MESSAGE = PleaseWait;
    public static String loadingMessage = PleaseWait;
    public static String pleaseWait = PleaseWait;
    public static String progressMessage = PleaseWait;
    public static String TERMS_PREFIX = ContinuePrompt;
    public static String TERMS_LINK_TEXT = TermsOfUse;
    public static String PRIVACY_LINK_TEXT = PrivacyPolicy;

    // The texts of the backend's error codes (the reply's "message"), as ErrorMessageHelper shows them.
    public static String errorMessage10000 = "You are unauthorized";
    public static String errorMessage10001 = MobileExists;
    public static String errorMessage10002 = MobileNotRegistered;
    public static String errorMessage10003 = EmailExists;
    public static String errorMessage10004 = "Email ID is not registered";
    public static String errorMessage10005 = InvalidOtp;
    public static String errorMessage10006 = LoginFailed;
    public static String errorMessage10007 = UsernameExists;
    public static String errorMessage10008 = InvalidHashtag;
    public static String errorMessage10009 = InactiveUser;
    public static String errorMessage10010 = OtpNotDelivered;
    public static String errorMessage10011 = UserCreationFailed;
    public static String errorMessage10012 = "You do not have enough coins";
    public static String errorMessage10013 = PasswordCreationFailed;
    public static String errorMessage10014 = "Please verify your account to continue";
    public static String errorMessage10015 = OtpVerificationFailed;
}
