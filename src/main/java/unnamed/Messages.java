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
}
