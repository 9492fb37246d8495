/*
 * The wallet screen's constants: base URL, paths, body keys and headers. The keys hold the same
 * values as their twins in AppConstants.
 */
package unnamed;

import com.cylelix.shortvideoapp.BuildConfig;

/**
 * String constants for the wallet's network calls: relative "api/" paths, JSON body and query
 * keys, and header names with their values. Nothing here is used on its own; callers combine the
 * paths with BASE_URL. The class cannot be instantiated.
 */
public final class Constants {
    /**
     * Read from the generated BuildConfig, so the value depends on the build variant.
     */
    public static final String BASE_URL = BuildConfig.BASE_URL;
    public static final String AMOUNT = "amount";
    public static final String API_KEY_HEADER = "X-Api-Key";
    public static final String COINS = "coins";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String DEVICE_ID = "device_id";
    public static final String INIT_PAYMENT = "api/init_payment";
    public static final String PAYMENT_STATUS = "payment_status";
    public static final String PROCESS_PAYMENT = "api/process_payment";
    public static final String PURCHASE_TOKEN = "purchase_token";
    public static final String RECHARGE_PACKAGES = "api/recharge_packages";
    public static final String REQUEST_HEADER_NAME = "X-Requested-With";
    public static final String REQUEST_HEADER_VALUE = "com.cylelix.shortvideoapp";
    public static final String TOKEN = "access_token";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String USER_ID = "user_id";
    public static final String WALLET_TRANSACTIONS = "api/wallet_transactions";

    /**
     * The private constructor blocks instances, since the class only holds constants.
     */
    private Constants() {
    }
}
