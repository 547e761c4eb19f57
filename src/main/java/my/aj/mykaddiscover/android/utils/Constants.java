/*
 * Groups the app's shared static final values: server base URLs and browser pages built from
 * SERVER_URL, login and social sign-in client values, country and language codes, intent extra
 * keys and flow numbers, payment, shop and transaction strings, and the MSS Pay relay paths and
 * error codes. The plain literals are compile-time constants and are inlined into callers. The
 * URLs depend on System.getProperty, so they are computed once when the class is first loaded, and
 * the property must be set before any code first touches Constants.
 */
package my.aj.mykaddiscover.android.utils;

/**
 * App-wide values. Every server address derives from one setting, the system property
 * "mss.server" (default http://localhost:8080), so all servers are reached on one host; each keeps
 * its own path prefix there. Base URLs end without "/" because every path starts with one.
 */
public class Constants {

    // logging: Util.log prints only when this is true
    public static final boolean debug = false;

    // ----------------------------------- servers -----------------------------------
    public static final String SERVER_URL = System.getProperty("mss.server", "http://localhost:8080");

    /**
     * Base of the main API. SOCIAL_OAUTH_APPLE_SIGN_IN_REDIRECT_URL builds on it, so changing this
     * prefix moves that URL too.
     */
    public static final String MSS_SERVER_URL = SERVER_URL + "/mss";
    /**
     * Each Indonesia value repeats its Malaysia counterpart with "-id" added to the last path
     * segment, so the two markets differ only in that prefix.
     */
    public static final String INDONESIA_MSS_SERVER_URL = SERVER_URL + "/mss-id";
    public static final String CMS_URL = SERVER_URL + "/cms";
    public static final String INDONESIA_CMS_URL = SERVER_URL + "/cms-id";
    public static final String IMAGE_URL = SERVER_URL + "/image";
    public static final String INDONESIA_IMAGE_URL = SERVER_URL + "/image-id";
    /**
     * These are separate prefixes on the same host. The wallet relay paths further down are joined
     * to MSS_PAY_URL, not to EPAY_URL.
     */
    public static final String EPAY_URL = SERVER_URL + "/epay";
    public static final String MSS_PAY_URL = SERVER_URL + "/msspay";
    // app store listing read by VersionChecker: STORE_URL + "/apps/details?id=" + package name
    public static final String STORE_URL = SERVER_URL + "/store";

    // pages opened in the browser
    public static final String MSS_HELP_CENTER_URL = SERVER_URL + "/web/help";
    /**
     * Browser pages sit under the shared /web path, not under any API prefix.
     */
    public static final String MSS_MALL_URL = SERVER_URL + "/web/mall";
    public static final String MSS_ONLINE_STORE_VIEW_MORE_URL = SERVER_URL + "/web/online-store";
    public static final String MSS_ONLINE_STORE_VIEW_MORE_URL_INDONESIA = SERVER_URL + "/web/online-store-id";
    public static final String MSS_PRIVACY_POLICY_URL = SERVER_URL + "/web/privacy";
    public static final String MSS_PRIVACY_POLICY_URL_INDONESIA = SERVER_URL + "/web/privacy-id";
    public static final String MSS_TERMS_OF_SERVICE_URL = SERVER_URL + "/web/terms";
    public static final String MSS_TERMS_OF_SERVICE_URL_INDONESIA = SERVER_URL + "/web/terms-id";
    public static final String FASSPAY_PRIVACY_URL = SERVER_URL + "/web/fasspay/privacy";
    public static final String FASSPAY_TERMS_AND_CONDITIONS_URL = SERVER_URL + "/web/fasspay/terms";

    // prefixes of the stored affiliate code (the code follows them)
    public static final String REGISTER_WITH_AFFILIATE_URL = SERVER_URL + "/web/register?affiliate_id=";
    /**
     * Both prefixes end with "affiliate_id=", so the code is appended as it is and must already be
     * safe to place in a URL query.
     */
    public static final String INDONESIA_REGISTER_WITH_AFFILIATE_URL = SERVER_URL + "/web/register-id?affiliate_id=";

    // ----------------------------------- member login -----------------------------------
    public static final String MSS_LOGIN_CLIENT_ID = "mss-android";
    /**
     * The Indonesia client id is the Malaysia one with "-id" appended, following the same pattern
     * as the server paths.
     */
    public static final String INDONESIA_MSS_LOGIN_CLIENT_ID = "mss-android-id";
    /**
     * These are the grant_type values of the OAuth 2.0 password grant and refresh-token grant.
     */
    public static final String MSS_LOGIN_GRANT_TYPE = "password";
    public static final String MSS_REFRESH_TOKEN_GRANT_TYPE = "refresh_token";
    public static final String CUSTOM_ERROR_MESSAGES = "error_messages";

    /**
     * Social sign-in uses its own client id, separate from the two password-login ids.
     */
    public static final String MSS_SOCIAL_OAUTH_CLIENT_ID = "mss-android-social";
    public static final String SOCIAL_OAUTH_REQUEST_ORIGIN = "android";
    public static final String SOCIAL_OAUTH_PROVIDER_FACEBOOK = "facebook";
    public static final String SOCIAL_OAUTH_PROVIDER_GOOGLE = "google";
    public static final String SOCIAL_OAUTH_PROVIDER_APPLE = "apple";
    public static final String SOCIAL_OAUTH_APPLE_SIGN_IN_CLIENT_ID = "my.aj.mykaddiscover.android.signin";
    /**
     * Built on MSS_SERVER_URL, so it carries the /mss prefix, and it ends with "/". A redirect URL
     * is usually matched exactly, so changing either part changes what is sent.
     */
    public static final String SOCIAL_OAUTH_APPLE_SIGN_IN_REDIRECT_URL = MSS_SERVER_URL + "/api/social_oauth/apple/redirect/";

    // ----------------------------------- country -----------------------------------
    public static final String COUNTRY_CODE_MALAYSIA = "MY";
    /**
     * Two-letter ISO 3166 country codes.
     */
    public static final String COUNTRY_CODE_INDONESIA = "ID";
    public static final String COUNTRY_LANGUAGE_MALAYSIA = "en";
    /**
     * "in" rather than "id" is the code java.util.Locale has long reported for Indonesian.
     */
    public static final String COUNTRY_LANGUAGE_INDONESIA = "in";

    // ----------------------------------- intent extras / broadcast -----------------------------------
    public static final String BROADCAST_MESSAGE_RECEIVED = "my.aj.mykaddiscover.android.BROADCAST_MESSAGE_RECEIVED";
    /**
     * Extra keys are matched by their exact string value, so the sender and the reading screen
     * must use the same constant, and changing a value affects both sides.
     */
    public static final String NOTIFICATION_INTENT_PARAMS_TRANS_ID = "notificationTransId";
    public static final String NOTIFICATION_INTENT_PARAMS_TRANS_ACTION = "notificationTransAction";
    public static final String NOTIFICATION_TYPE_INFO = "info";
    public static final String DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID = "deepLinkMerchantId";
    public static final String DEEP_LINK_INTENT_PARAMS_REFERRAL_ID = "deepLinkReferralId";
    public static final String INTENT_MSS_APP_TAB_TYPE = "mssAppTabType";
    public static final String INTENT_PARAMS_ACCESS_DENIED_ERROR = "accessDeniedError";
    public static final String INTENT_PARAMS_APPLE_AUTH_TOKEN = "appleAuthToken";
    public static final String WALLET_BALANCE = "walletBalance";
    public static final String WALLET_OTP_VALIDATE_FORGOT_EPIN_SUCCESS = "walletOtpValidateForgotEpinSuccess";

    // "webType" of InternalWebPageActivity (the other types are 2, 3 and 5)
    public static final int WEB_FORGOT_PASSWORD_TYPE = 4;

    // "fromWhere" values: read with a default of 0, so none is 0
    public static final int WALLET_LOGIN_OTP_VALIDATE_FROM_HOME_FRAGMENT = 1;
    /**
     * Each value 1 to 5 is distinct, so readers can switch on them; a new flow needs a new
     * non-zero value.
     */
    public static final int WALLET_LOGIN_OTP_VALIDATE_FROM_LOGIN_ACTIVITY = 2;
    public static final int WALLET_LOGIN_OTP_VALIDATE_FROM_USER_WALLET_INFO_ACTIVITY = 3;
    public static final int WALLET_UPDATE_MOBILE_NUMBER = 4;
    public static final int WALLET_REGISTER_FROM_HOME_FRAGMENT = 5;

    // ----------------------------------- payment -----------------------------------
    public static final int PAYMENT_TYPE_CASH_OR_CASHPOINT = 1;
    /**
     * These int payment types form a different set from the string "paymentType" values below,
     * despite the similar names.
     */
    public static final int PAYMENT_TYPE_EWALLET = 2;

    // "paymentType" extra of MakePaymentTransactionActivity
    public static final String PAYMENT_TYPE_MSS_PAY = "mssPay";
    /**
     * The paymentType extras are camelCase, while the payment_method values below are snake case,
     * so the two sets are not interchangeable.
     */
    public static final String PAYMENT_TYPE_CASH_POINT_PAYMENT = "cashPointPayment";
    public static final String PAYMENT_TYPE_CASH_CARD_PAYMENT = "cashCardPayment";

    // payment_method of payments and reloads
    public static final String PAYMENT_METHOD_CASH_POINT = "cash_point";
    /**
     * These three strings are identical to PAYMENT_METHOD_TYPE_CASH_POINT,
     * PAYMENT_METHOD_TYPE_CARD and PAYMENT_METHOD_TYPE_MSSPAY, so values from either set compare
     * equal.
     */
    public static final String PAYMENT_METHOD_CASH_CARD = "cash_card";
    public static final String PAYMENT_METHOD_MSSPAY = "mss_pay";

    // payment_method of outlet transactions: the same values the payment screens send and the
    // confirmation screens read
    public static final String PAYMENT_METHOD_TYPE_CASH_POINT = "cash_point";
    /**
     * Outlet transactions add "cash" and "online_banking", which have no counterpart in the
     * payment and reload set above.
     */
    public static final String PAYMENT_METHOD_TYPE_CASH = "cash";
    public static final String PAYMENT_METHOD_TYPE_MSSPAY = "mss_pay";
    public static final String PAYMENT_METHOD_TYPE_CARD = "cash_card";
    public static final String PAYMENT_METHOD_TYPE_ONLINE_BANKING = "online_banking";

    // ----------------------------------- shop (reload / bill payment) -----------------------------------
    public static final long SHOP_BILL_PAYMENT = 2;
    /**
     * Shop transaction types are uppercase, unlike the lowercase type and status strings, and
     * String.equals is case-sensitive.
     */
    public static final String SHOP_TRANSACTION_TYPE_ETU = "ETU";
    public static final String SHOP_TRANSACTION_TYPE_PIN = "PIN";
    public static final String SERVICE_NAME_EPAY = "epay";
    public static final String SERVICE_NAME_WISEPAY = "wisepay";
    public static final String SERVICE_NAME_MOBILITY_ONE = "mobilityone";

    // ----------------------------------- merchants / rewards -----------------------------------
    public static final String MERCHANT_LIST_SORT_BY_DISTANCE = "distance";
    public static final String REWARD_POINT_SORT_BY_ASCENDING = "reward_points";
    /**
     * Typed long like SHOP_BILL_PAYMENT, so comparisons with long values need no cast.
     */
    public static final long PRODUCT_CATEGORY_ALL_ID = 0;

    // ----------------------------------- transactions -----------------------------------
    public static final String TRANSACTION_TYPE_ONLINE = "online";
    /**
     * Compare these strings with equals, because == on Strings tests only identity.
     */
    public static final String TRANSACTION_TYPE_OUTLET = "outlet";
    public static final String TRANSACTION_TYPE_RELOAD = "reload";
    public static final String TRANSACTION_TYPE_REDEMPTION = "redemption";
    public static final String TRANSACTION_TYPE_OTHER = "other";
    public static final String TRANSACTION_TYPE_GIVEAWAY = "giveaway";
    public static final String TRANSACTION_TYPE_MC_TOP_UP = "mc_top_up";
    public static final String TRANSACTION_TYPE_MSS_MALL = "mss_mall";
    public static final String TRANSACTION_TYPE_MSS_MALL_GROUP_BUY_REFUND = "mss_mall_group_buy_refund";
    public static final String TRANSACTION_TYPE_MSS_MALL_REFUND = "mss_mall_refund";
    public static final String TRANSACTION_TYPE_MSS_MALL_REWARDS = "mss_mall_rewards";
    public static final String TRANSACTION_TYPE_EXPIRED_POINT = "expired_point";

    /**
     * An equals check for "pending" matches only the bare value, not pending_void, pending_member,
     * pending_merchant or pending_reward.
     */
    public static final String TRANSACTION_STATUS_SUCCESS = "success";
    public static final String TRANSACTION_STATUS_PENDING = "pending";
    public static final String TRANSACTION_STATUS_VOID = "void";
    public static final String TRANSACTION_STATUS_PENDING_VOID = "pending_void";
    public static final String TRANSACTION_STATUS_PENDING_MEMBER = "pending_member";
    public static final String TRANSACTION_STATUS_IGNORED = "ignored";
    public static final String TRANSACTION_STATUS_PENDING_MERCHANT = "pending_merchant";
    public static final String TRANSACTION_STATUS_PENDING_REWARD = "pending_reward";
    public static final String TRANSACTION_STATUS_REFUNDED = "refunded";

    // date and time as shown in the histories (SimpleDateFormat and android DateFormat)
    public static final String formatedDateTime = "dd MMM yyyy, hh:mm a";

    // ----------------------------------- MSS Pay (wallet SDK) -----------------------------------
    // application key handed to SSMobileWalletSdk.performInit
    public static final String MSS_PAY_PMK = "6d73732d7061792d6170702d6b657931";
    // stored in MSS_SESSION_PREFERENCE before the first SDK init
    public static final String MSS_SESSION_VALIDATING = "validating";

    // wallet relay paths, appended to MSS_PAY_URL
    public static final String MSS_SERVER_API_ENDPOINT_INIT = "/api/wallet/init/";
    /**
     * Every relay path starts and ends with "/". Joined to MSS_PAY_URL, which has no trailing
     * slash, each gives a single slash at the join and keeps its trailing slash.
     */
    public static final String MSS_SERVER_API_ENDPOINT_SYNC_DATA = "/api/wallet/sync_data/";
    public static final String MSS_SERVER_API_ENDPOINT_LOGOUT = "/api/wallet/logout/";
    public static final String MSS_SERVER_API_ENDPOINT_REGISTER = "/api/wallet/register/";
    public static final String MSS_SERVER_API_ENDPOINT_REGISTER_CONTINUE = "/api/wallet/register_continue/";
    public static final String MSS_SERVER_API_ENDPOINT_OTP_VALIDATION = "/api/wallet/otp_validation/";
    public static final String MSS_SERVER_API_ENDPOINT_OTP_RESEND = "/api/wallet/otp_resend/";
    public static final String MSS_SERVER_API_ENDPOINT_SPENDING = "/api/wallet/spending/";
    public static final String MSS_SERVER_API_ENDPOINT_IN_APP_PURCHASE = "/api/wallet/in_app_purchase/";
    public static final String MSS_SERVER_API_ENDPOINT_TOPUP = "/api/wallet/topup/";
    public static final String MSS_SERVER_API_ENDPOINT_TOPUP_CHECK_STATUS = "/api/wallet/topup_check_status/";
    public static final String MSS_SERVER_API_ENDPOINT_WITHDRAW_CHECK = "/api/wallet/withdraw_check/";
    public static final String MSS_SERVER_API_ENDPOINT_WITHDRAW = "/api/wallet/withdraw/";
    public static final String MSS_SERVER_API_ENDPOINT_WITHDRAW_CONFIRM = "/api/wallet/withdraw_confirm/";
    public static final String MSS_SERVER_API_ENDPOINT_TRANSACTION_HISTORY = "/api/wallet/transaction_history/";

    // SSError codes (SSMobileWalletSdkConstant, ServiceConstant)
    public static final String MSS_PAY_ERROR_CODE_ACCESS_DENIED = "2002";
    /**
     * The codes are strings and are compared as text, so "2002" and "02002" would not match.
     */
    public static final String MSS_PAY_ERROR_CODE_ROOTED_PHONE = "9990";
    /**
     * ACTION_NOT_ALLOWED and INVALID_WORKFLOW hold the same value, so a check against either one
     * matches the same error.
     */
    public static final String MSS_PAY_ERROR_CODE_ACTION_NOT_ALLOWED = "80000";
    public static final String MSS_PAY_ERROR_CODE_INVALID_WORKFLOW = "80000";
    public static final String MSS_PAY_ERROR_CODE_INVALID_QRCODE = "80004";
    public static final String MSS_PAY_ERROR_CODE_CDCVM_NOT_CONFIGURED = "80101";
    public static final String MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED = "80104";
    public static final String MSS_PAY_ERROR_CODE_20087 = "20087";
    public static final String MSS_PAY_ERROR_CODE_4000 = "4000";
}
