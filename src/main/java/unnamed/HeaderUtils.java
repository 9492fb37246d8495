/*
 * The value of the Authorization header that every backend request carries: the stored session
 * token as a bearer token (empty before the device is registered). The callers ask for it under
 * several names; all give the same value. getHeaderValue gives the value of the extra request
 * header named AppConstants.REQUEST_HEADER_NAME (the same as EXTRA_HEADER_VALUE).
 */
package unnamed;

public final class HeaderUtils {

    private HeaderUtils() {
    }

    public static String getAuthorization() {
        String token = null;
        try {
            token = UserPrefs.getInstance().getAccessToken();
        } catch (IllegalStateException notSetUp) {
            // UserPrefs is set up by the screens; before that there is no session.
        }
        return "Bearer " + (token == null ? "" : token);
    }

    public static String getAuthHeader() {
        return getAuthorization();
    }

    public static String getAuthHeaderValue() {
        return getAuthorization();
    }

    public static String getAuthToken() {
        return getAuthorization();
    }

    public static String getAuthorizationHeader() {
        return getAuthorization();
    }

    public static String getAuthorizationValue() {
        return getAuthorization();
    }

    public static String getJwtToken() {
        return getAuthorization();
    }

    public static String getDefaultHeader() {
        return getAuthorization();
    }

    public static String getDefaultHeaders() {
        return getAuthorization();
    }

    public static String getHeaders() {
        return getAuthorization();
    }

    public static String buildHeaders() {
        return getAuthorization();
    }

    public static String buildHeaderValue() {
        return getAuthorization();
    }

    public static String getHeaderValue() {
        return AppConstants.EXTRA_HEADER_VALUE;
    }
}
