/*
 * Wraps the app's server endpoints as static methods: most build a URL plus a parameter map or
 * JSON body string, log it, send it through the GET, POST, PATCH or DEL helpers, and hand the
 * response text to the caller's DataHandler via onReady or onFailureWithError. A static
 * initializer gives the shared AppHttpClient an authenticator that builds a refresh-token request
 * from cached values. Endpoints sit under several bases: Util.domainURL(), Util.cmsDomainURL(),
 * Constants.MSS_SERVER_URL, Constants.INDONESIA_MSS_SERVER_URL and Constants.EPAY_URL. Some
 * success paths wrap a bare JSON array under a "resources" key and swap the shared
 * DataHandler.GSON for one with a list deserializer first. Several failure paths shrink a
 * field-error object to one message.
 */
package my.aj.mykaddiscover.android.http;

import com.google.gson.GsonBuilder;
import com.raltalin.android.http.AppHttpCallback;
import com.raltalin.android.http.AppHttpClient;
import com.raltalin.android.http.AppHttpDownloadFile;
import com.raltalin.android.http.AppHttpRequest;
import com.raltalin.android.http.AppHttpResponse;
import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import my.aj.mykaddiscover.android.component.GameDTO;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.model.LoginResultDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MemberReferralDTO;
import my.aj.mykaddiscover.android.model.MemberRegistrationDTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoViaQrCodeDTO;
import my.aj.mykaddiscover.android.model.MssOnlineCatalogueDetailDTO;
import my.aj.mykaddiscover.android.model.MssOnlineStoreCategoryDTO;
import my.aj.mykaddiscover.android.model.MssOnlineStoreDTO;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;
import my.aj.mykaddiscover.android.model.PaymentInfoDTO;
import my.aj.mykaddiscover.android.model.ProductCategoryDTO;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.model.PromotionBannerDTO;
import my.aj.mykaddiscover.android.model.RedeemDTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopEpayProductsDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.model.ShopWisepayProductsDTO;
import my.aj.mykaddiscover.android.model.SpendingCheckDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseInfoDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseMobilityOneInfoDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseWisepayInfoDTO;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the methods return nothing, so callers get
 * results only through the DataHandler or callback they pass in.
 */
public class AppApi
{
    static {
        // Runs once, when the class is first initialized, so the authenticator is in place on the
        // shared AppHttpClient before any request built in this class is executed. It supplies two
        // things: a ready-made token refresh request and a check of the cached login state.
        AppHttpClient.get().setAuthenticator(new AppHttpClient.Authenticator() {
            @Override
            public AppHttpRequest request() {

                // Builds a fresh map on every call, so a refresh token cached after an earlier
                // call is picked up the next time the client asks for a request.
                Map<String, Object> params = new HashMap<>();
                params.put("grant_type", Constants.MSS_REFRESH_TOKEN_GRANT_TYPE);
                params.put("client_id", Util.loginClientId());
                // When no refresh token is cached the request is still built and returned, just
                // without the refresh_token field, carrying only grant_type and client_id.
                if(AppCache.isHaveRefreshToken()) {
                    params.put("refresh_token", AppCache.getString("REFRESH_TOKEN_PREF"));
                }

                // Targets the same "/o/token/" endpoint as login, differing only in the grant type
                // and the refresh token in place of username and password.
                AppHttpRequest request = new AppHttpRequest(Util.domainURL() + "/o/token/", params);
                request.setMethodType(AppHttpRequest.POST);
                return request;
            }

            @Override
            public boolean isLogin() {
                // Reports whatever AppCache holds as the login state; this class does not write
                // that state itself.
                return AppCache.isLogin();
            }
        });
    }

    /**
     * Shared by every POST in this class. Both params and bodyStr may be null, and callers pass
     * null for whichever they do not use, for example params without a body for the token and
     * registration calls, and a body without params for purchases.
     */
    protected static void POST(String url, Map<String, Object> params, String bodyStr, AppHttpCallback callback) {
        AppHttpRequest request = new AppHttpRequest(getAbsoluteUrl(url), params);
        request.setMethodType(AppHttpRequest.POST);
        request.setBody(bodyStr);
        request.execute(callback);
    }

    /**
     * GET counterpart of POST with no body; params may be null when the URL already carries
     * everything, as in the path-id and query-string endpoints below.
     */
    protected static void GET(String url, Map<String, Object> params, AppHttpCallback callback) {
        AppHttpRequest request = new AppHttpRequest(getAbsoluteUrl(url), params);
        request.setMethodType(AppHttpRequest.GET);
        request.execute(callback);
    }

    /**
     * Same shape as POST but with the PUT method type, taking optional params and an optional
     * body.
     */
    protected static void PUT(String url, Map<String, Object> params, String bodyStr, AppHttpCallback callback) {
        AppHttpRequest request = new AppHttpRequest(getAbsoluteUrl(url), params);
        request.setMethodType(AppHttpRequest.PUT);
        request.setBody(bodyStr);
        request.execute(callback);
    }

    /**
     * Same shape as POST but with the PATCH method type; updateUserProfileSetting uses it with
     * params and a null body.
     */
    protected static void PATCH(String url, Map<String, Object> params, String bodyStr, AppHttpCallback callback) {
        AppHttpRequest request = new AppHttpRequest(getAbsoluteUrl(url), params);
        request.setMethodType(AppHttpRequest.PATCH);
        request.setBody(bodyStr);
        request.execute(callback);
    }

    /**
     * Delete helper with no body; the resource to delete is named entirely by the URL, such as a
     * device token or a notification id.
     */
    protected static void DEL(String url, Map<String, Object> params, AppHttpCallback callback) {
        AppHttpRequest request = new AppHttpRequest(getAbsoluteUrl(url), params);
        request.setMethodType(AppHttpRequest.DELETE);
        request.execute(callback);
    }


    /**
     * Login using specified username and password.
     */
    public static void login(String username, String password, final DataHandler<LoginResultDTO> handler)
    {
        // Token endpoint on the main domain; the request below uses the password grant with the
        // user's credentials.
        final String apiURL = Util.domainURL() + "/o/token/";

        Map<String, Object> params = new HashMap<>();
        // The grant type constant separates this password login from the refresh request built in
        // the static authenticator, which posts to the same URL.
        params.put("grant_type", Constants.MSS_LOGIN_GRANT_TYPE);
        params.put("client_id", Util.loginClientId());
        params.put("username", username);
        params.put("password", password);

        Util.log(apiURL + " : start");
        // Logs a masked copy, so the password becomes "****" in the log while the real map still
        // goes into the request.
        Util.log(apiURL + " params : " + maskedParams(params, "password").toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                // Logs only the word success, not the response body, which differs from most
                // methods here that log the full message; the body still goes unchanged to the
                // handler.
                Util.log(apiURL + " : success");
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                // Turns a field-error object from the server into one readable message; any body
                // that is not a JSON object falls through to the catch and is passed on as
                // received.
                try {
                    JSONObject jObjErr = new JSONObject();
                    JSONObject jsonObject = new JSONObject(response.getMessage());
                    // Looks only at the first key the iterator yields, so when the server reports
                    // errors on several fields only one of them reaches the handler.
                    String jsonKey = jsonObject.keys().next();
                    Util.log("***** Key in App Api : " + jsonKey);
                    // For example {"username":["This field is required."]} becomes
                    // {CUSTOM_ERROR_MESSAGES: "This field is required.(username)"}, the first
                    // array entry followed by the key in brackets, then serialized as the failure
                    // text.
                    if (jsonObject.get(jsonKey) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                        Util.log("***** JsonArray value : " + jsonArray.getString(0));
                        String errorMessage = jsonArray.getString(0) + "(" + jsonKey + ")";
                        jObjErr.put(Constants.CUSTOM_ERROR_MESSAGES, errorMessage);
                        handler.onFailureWithError(jObjErr.toString());
                    } else {
                        // A first value that is a string, number or nested object is not
                        // rewritten; the handler gets the raw body.
                        handler.onFailureWithError(response.getMessage());
                    }
                } catch (JSONException ex) {
                    // Parsing failed, so the handler still gets a failure call, with the untouched
                    // response text.
                    ex.printStackTrace();
                    handler.onFailureWithError(response.getMessage());
                }
            }
        });
    }

    /**
     * Retrieve Member Profile
     */
    public static void retrieveMemberProfile(final DataHandler<MemberProfileDTO> handler) {
        // Member profile of the current user on the main domain, fetched with no params.
        final String apiURL = Util.domainURL() + "/api/user/member/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                // The body is parsed as a bare JSON array and wrapped as {"resources":[...]}; for
                // example "[{...}]" becomes {"resources":[{...}]} before being handed on.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Because of type erasure, new ArrayList<X>().getClass() is the plain
                    // ArrayList class, so the deserializer is registered for ArrayList itself
                    // rather than for a list of one element type.
                    gsonBuilder.registerTypeAdapter(new ArrayList<MemberProfileDTO>().getClass(), new MemberProfileDTO.Deserializer());
                    // Replaces the static DataHandler.GSON shared by all handlers; the assignment
                    // comes before onReady, so anything reading it during that call sees this
                    // instance, and the next request of this kind replaces it again.
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());

                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    /**
     * Retrieve promotion banners
     */
    public static void retrievePromotion(final DataHandler<PromotionBannerDTO> handler)
    {
        // Promotion banners on the main domain; success follows the same array-wrapping and Gson
        // swap as the member profile call.
        final String apiURL = Util.domainURL() + "/api/promotions";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(new ArrayList<PromotionBannerDTO>().getClass(), new PromotionBannerDTO.Deserializer());
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveMerchantCategory(final DataHandler<MerchantCategoryDTO> handler) {
        // Category master list from the CMS base URL. The map below is only logged; the GET itself
        // is sent with null params.
        final String apiURL = Util.cmsDomainURL() + "/api/master/all";
        Map<String, Object> params = new HashMap<>();

        Util.log(apiURL + " : start");
        Util.log(apiURL + " param = " + params.toString());

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                // Unlike the array endpoints, the body is not wrapped; it is handed to the handler
                // exactly as received, after the Gson swap.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<MerchantCategoryDTO>().getClass(), new MerchantCategoryDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getMerchantById(String merchantId, final DataHandler<MerchantInfoDTO> handler) {
        // Single merchant lookup on the CMS base; the id goes as a request parameter rather than
        // in the path.
        final String apiURL = Util.cmsDomainURL() + "/api/merchant/find";

        Map<String, Object> params = new HashMap<>();
        params.put("id", merchantId);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<MerchantInfoDTO>().getClass(), new MerchantInfoDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void touch(String bodyStr, final DataHandler<FcmNotificationDTO> handler)
    {
        // Posts the caller-built JSON body, logged in full, to the device registration endpoint;
        // the response text is passed on unchanged.
        final String apiURL = Util.domainURL() + "/api/fcm-devices/";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " body = " + bodyStr);

        POST(apiURL, null, bodyStr, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {

                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void logout(final DataHandler<FcmNotificationDTO> handler) {
        // Deletes the device record whose id is the token cached under
        // FCM_NOTIFICATION_TOKEN_PREF, appended as-is as a path segment on
        // Constants.MSS_SERVER_URL rather than on Util.domainURL().
        final String apiURL = Constants.MSS_SERVER_URL + "/api/fcm-devices/" + AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") + "/";

        Util.log(apiURL + " : start");

        // DELETE carries no body; the device is named entirely by the URL built above.
        DEL(apiURL, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {

                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void saveWalletId(String bodyStr, final DataHandler<WalletDTO> handler) {
        // Confirms a wallet registration on Constants.MSS_SERVER_URL by posting the caller's JSON
        // body; success text goes straight to the handler.
        final String apiURL = Constants.MSS_SERVER_URL + "/api/fasspay/confirm-register";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " body = " + bodyStr);

        POST(apiURL, null, bodyStr, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveMerchantInfoViaQrCode(String qrCode, final DataHandler<MerchantInfoViaQrCodeDTO> handler) {
        // The scanned code is appended to the path without encoding, followed by a trailing slash,
        // to fetch the public outlet record.
        final String apiURL = Util.domainURL() + "/api/user/outlet-public/" + qrCode + "/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void checkFasspaySpending(String bodyStr, final DataHandler<SpendingCheckDTO> handler) {
        // Posts the caller's body to the spend-check endpoint on Constants.MSS_SERVER_URL.
        final String apiURL = Constants.MSS_SERVER_URL + "/api/fasspay/spend-check";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : body : " + bodyStr);

        POST(apiURL, null, bodyStr, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                // The handler receives an empty string, not the response body; only the log keeps
                // the server's reply, so a caller can treat onReady as a plain pass signal.
                handler.onReady("");
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed");
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void makePaymentTransaction(String bodyStr, final DataHandler<PaymentInfoDTO> handler) {
        // Creates a transaction from the caller's JSON body; failures get special handling by
        // status code below.
        final String apiURL = Util.domainURL() + "/api/transaction/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, bodyStr, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " failed : " + response.getMessage());
                try {
                    // A 500 response skips JSON parsing and is passed on raw; every other failure
                    // status goes through the same first-key reduction used by login.
                    if (response.getStatus() == 500) {
                        handler.onFailureWithError(response.getMessage());
                    } else {
                        // Same reduction as login: for example {"amount":["Too low"]} becomes a
                        // custom message of "Too low(amount)".
                        JSONObject jObjErr = new JSONObject();
                        JSONObject jsonObject = new JSONObject(response.getMessage());
                        String jsonKey = jsonObject.keys().next();
                        Util.log("***** Key in App Api : " + jsonKey);
                        if (jsonObject.get(jsonKey) instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                            Util.log("***** JsonArray value : " + jsonArray.getString(0));
                            String errorMessage = jsonArray.getString(0) + "(" + jsonKey + ")";
                            jObjErr.put(Constants.CUSTOM_ERROR_MESSAGES, errorMessage);
                            handler.onFailureWithError(jObjErr.toString());
                        } else {
                            handler.onFailureWithError(response.getMessage());
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.onFailureWithError(response.getMessage());
                }
            }
        });
    }

    public static void retrieveSingleTransactionDetails(String transId, final DataHandler<TransactionDTO> handler) {
        // Fetches one transaction by id, appended as given to the path with a trailing slash.
        final String apiURL = Util.domainURL() + "/api/transaction/" + transId + "/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void indonesiaAccountLogout(final DataHandler<FcmNotificationDTO> handler) {
        // Same device removal as logout, but against Constants.INDONESIA_MSS_SERVER_URL, using the
        // same cached token.
        final String apiURL = Constants.INDONESIA_MSS_SERVER_URL + "/api/fcm-devices/" + AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") + "/";

        Util.log(apiURL + " : start");

        DEL(apiURL, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {

                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveTransactionHistory(String type, String status, long spenderId, int page, int pageSize,
                                                 final DataHandler<TransactionDTO> handler)
    {
        // Paged transaction list on the main domain, filtered by spender, type and status.
        final String apiURL = Util.domainURL() + "/api/transaction/";

        Map<String, Object> params = new HashMap<>();
        params.put("spender", spenderId);
        // The page number is zero-based: page 0 gives offset 0, and page 2 with pageSize 20 gives
        // offset 40 and limit 20, so records 40 to 59 are requested.
        params.put("offset", page * pageSize);
        params.put("limit", pageSize);
        params.put("type", type);
        params.put("status", status);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params = " + params.toString());

        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<TransactionDTO>().getClass(), new TransactionDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void acceptPaymentTransaction(String transId, final DataHandler<TransactionDTO> handler) {
        // Confirms a pending transaction by posting with no params and no body; the id in the path
        // is the only input.
        final String apiURL = Util.domainURL() + "/api/transaction/" + transId + "/confirm/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void voidPaymentTransaction(String transId, final DataHandler<TransactionDTO> handler) {
        // Voids a transaction the same way as confirm, a bodyless POST to an action path under the
        // transaction id.
        final String apiURL = Util.domainURL() + "/api/transaction/" + transId + "/process_void/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveNotificationList(int page, int pageSize, final DataHandler<NotificationInboxDTO> handler) {
        // Paged notification inbox on the main domain.
        final String apiURL = Util.domainURL() + "/api/notification/";
        Map<String, Object> params = new HashMap<>();
        // Same offset scheme as the transaction history: page 1 with pageSize 10 gives offset 10
        // and limit 10.
        params.put("offset", page * pageSize);
        params.put("limit", pageSize);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " param = " + params.toString());


        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<NotificationInboxDTO>().getClass(), new NotificationInboxDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void deleteNotification(long notificationId, final DataHandler<NotificationInboxDTO> handler) {
        // Deletes one notification by its numeric id in the path.
        final String apiURL = Util.domainURL() + "/api/notification/" + notificationId + "/";

        Util.log(apiURL + " : start");

        DEL(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void readNotification(long notificationId, final DataHandler<NotificationInboxDTO> handler) {
        // Marks one notification read with a bodyless POST to its mark_read action.
        final String apiURL = Util.domainURL() + "/api/notification/" + notificationId + "/mark_read/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void checkNotificationCount(final DataHandler<NotificationInboxDTO> handler) {
        // Fetches the unread count; the response text goes to the handler unparsed.
        final String apiURL = Util.domainURL() + "/api/notification/unread_count/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveSubCategory(long categoryId, final DataHandler<ShopCategoryDTO> handler) {
        // Subcategories of a reload category on the EPAY base; the reply is a bare array and gets
        // the "resources" wrapping below.
        final String apiURL = Constants.EPAY_URL + "/api/mobile_reload/category/" + categoryId + "/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {
                    // Wrapped as {"resources":[...]} so the handler receives a JSON object rather
                    // than a top-level array.
                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(new ArrayList<ShopCategoryDTO>().getClass(), new ShopCategoryDTO.Deserializer());
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrievePaymentCategoryProducts(long categoryId, final DataHandler<ShopProductsDTO> handler) {
        // Product list for one reload category on the EPAY base, with the same array wrapping and
        // Gson swap.
        final String apiURL = Constants.EPAY_URL + "/api/mobile_reload/category/" + categoryId + "/products/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(new ArrayList<ShopProductsDTO>().getClass(), new ShopProductsDTO.Deserializer());
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void purchaseProduct(long productId, String bodyString, final DataHandler<SuccessPurchaseInfoDTO> handler) {
        // Buys one product through the epay path on the EPAY base; the caller's body string is
        // logged in full before sending.
        final String apiURL = Constants.EPAY_URL + "/api/epay/products/" + productId + "/purchase/";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " bodyString : " + bodyString);

        POST(apiURL, null, bodyString, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success: " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {

                Util.log(apiURL + " failed: " + response.getMessage());
                // Same first-key error reduction as login, so a failure such as
                // {"phone":["Invalid"]} reaches the handler as "Invalid(phone)" under the custom
                // error key.
                try {
                    JSONObject jObjErr = new JSONObject();
                    JSONObject jsonObject = new JSONObject(response.getMessage());
                    String jsonKey = jsonObject.keys().next();
                    Util.log("***** Key in App Api : " + jsonKey);
                    if (jsonObject.get(jsonKey) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                        Util.log("***** JsonArray value : " + jsonArray.getString(0));
                        String errorMessage = jsonArray.getString(0) + "(" + jsonKey + ")";
                        jObjErr.put(Constants.CUSTOM_ERROR_MESSAGES, errorMessage);
                        handler.onFailureWithError(jObjErr.toString());
                    } else {
                        handler.onFailureWithError(response.getMessage());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.onFailureWithError(response.getMessage());
                }
            }
        });
    }

    public static void purchaseWisepayProduct(long productId, String bodyString, final DataHandler<SuccessPurchaseWisepayInfoDTO> handler) {
        // Wisepay purchase on the EPAY base, built like the epay purchase but on its own product
        // path.
        final String apiURL = Constants.EPAY_URL + "/api/wisepay/products/" + productId + "/purchase/";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " body : " + bodyString);

        POST(apiURL, null, bodyString, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success: " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {

                Util.log(apiURL + " failed: " + response.getMessage());
                try {
                    JSONObject jObjErr = new JSONObject();
                    JSONObject jsonObject = new JSONObject(response.getMessage());
                    // Same reduction as the epay purchase, minus the log line for the key.
                    String jsonKey = jsonObject.keys().next();
                    if (jsonObject.get(jsonKey) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                        Util.log("***** JsonArray value : " + jsonArray.getString(0));
                        String errorMessage = jsonArray.getString(0) + "(" + jsonKey + ")";
                        jObjErr.put(Constants.CUSTOM_ERROR_MESSAGES, errorMessage);
                        handler.onFailureWithError(jObjErr.toString());
                    } else {
                        handler.onFailureWithError(response.getMessage());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.onFailureWithError(response.getMessage());
                }
            }
        });
    }

    public static void purchaseMobilityOneProduct(long productId, String bodyString, final DataHandler<SuccessPurchaseMobilityOneInfoDTO> handler) {
        // MobilityOne purchase on the EPAY base; unlike the other two purchase calls, failures are
        // passed on raw with no JSON reduction.
        final String apiURL = Constants.EPAY_URL + "/api/mobilityone/products/" + productId + "/purchase/";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " body : " + bodyString);

        POST(apiURL, null, bodyString, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success: " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " failed: " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveFavouritesBillPayment(final DataHandler<FavouriteBillPaymentDTO> handler) {
        // Saved bill-payment favourites on the EPAY base, returned as a bare array and wrapped
        // below.
        final String apiURL = Constants.EPAY_URL + "/api/mobile_reload/favourites/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success : " + response.getMessage());

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {
                    // Wrapped under "resources" before the Gson swap, matching the other array
                    // endpoints.
                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(new ArrayList<FavouriteBillPaymentDTO>().getClass(), new FavouriteBillPaymentDTO.Deserializer());
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void addFavouritesBillPayment(String bodyString, final DataHandler<FavouriteBillPaymentDTO> handler) {
        // Same URL as the favourites list; the POST with the caller's body adds an entry where the
        // GET reads them.
        final String apiURL = Constants.EPAY_URL + "/api/mobile_reload/favourites/";

        Util.log(apiURL + " : start");
        Util.log(apiURL + " bodyString : " + bodyString);

        POST(apiURL, null, bodyString, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getEpayProductInfo(long productId, final DataHandler<ShopEpayProductsDTO> handler) {
        // Details of one epay product by id; the response is passed on without wrapping or a Gson
        // swap.
        final String apiURL = Constants.EPAY_URL + "/api/epay/products/" + productId + "/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getWisePayProductInfo(long productId, final DataHandler<ShopWisepayProductsDTO> handler) {
        // Details of one wisepay product by id, handled exactly like the epay lookup.
        final String apiURL = Constants.EPAY_URL + "/api/wisepay/products/" + productId + "/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void removeFavouriteAccount(String favouriteAccountId, final DataHandler<FavouriteBillPaymentDTO> handler) {
        // Removes one saved favourite; the id string goes into the path as given.
        final String apiURL = Constants.EPAY_URL + "/api/mobile_reload/favourites/" + favouriteAccountId + "/";

        Util.log(apiURL + " : start");

        DEL(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveMerchantList(String orderBy, String name, String region, String city, String category,
                                            String latitude, String longitude, int distance, int page, int length,
                                            final DataHandler<MerchantInfoDTO> handler) {
        // Merchant search on the CMS base; each optional filter below is added only when it
        // carries a value, while page and length are always sent.
        final String apiURL = Util.cmsDomainURL() + "/api/merchant/search";
        Map<String, Object> params = new HashMap<>();
        if(name != null && name.length() > 0) {
            params.put("name", name);
        }
        // Region is checked only for null, so an empty string is still sent as a region filter,
        // unlike name, city and the other text filters.
        if(region != null) {
            params.put("region", region);
        }
        // A category of "-99", in any letter case, is left out just like an empty one, so the
        // search runs without a category filter.
        if(category != null && category.length()>0 && !category.equalsIgnoreCase("-99")) {
            params.put("category", category);
        }
        if(latitude != null && latitude.length()>0) {
            params.put("latitude", latitude);
        }
        if(longitude != null && longitude.length()>0) {
            params.put("longitude", longitude);
        }
        // Any negative distance leaves the filter out; 0 is still sent as a distance of zero.
        if(distance > -1) {
            params.put("distance", distance);
        }
        if(orderBy != null && orderBy.length() > 0) {
            params.put("orderBy", orderBy);
        }
        if(city != null && city.length() > 0) {
            params.put("city", city);
        }

        // Paging here uses page and length directly rather than the offset and limit the
        // main-domain lists use.
        params.put("page", page);
        params.put("length", length);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " param = " + params.toString());


        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<MerchantInfoDTO>().getClass(), new MerchantInfoDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void downloadFile(String filePath, long mediaId, AppHttpCallback callback) {
        // The media id goes into a CMS download path; this call takes a raw AppHttpCallback rather
        // than a DataHandler, so the caller handles the response itself.
        final String downloadUrl = Util.cmsDomainURL() + "/media/download/" + mediaId;

        Util.log(downloadUrl + " : start");

        AppHttpDownloadFile downloadFileClient = new AppHttpDownloadFile();
        // The download client gets the local target path and the URL together with the caller's
        // callback, with no logging of the result here.
        downloadFileClient.execute(filePath, downloadUrl, callback);
    }

    public static void checkRatingStatus(long merchantId, String userName, final DataHandler<MerchantInfoDTO> handler) {
        // Asks the CMS whether the given user has already rated this merchant, passing id and
        // username as request params.
        final String apiURL = Util.cmsDomainURL() + "/api/merchant/outlet/rate/status";

        Map<String, Object> params = new HashMap<>();
        params.put("id", merchantId);
        params.put("username", userName);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : params : " + params.toString());

        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void reportOutlet(int outletId, String userName, String email, String message,
                                    final DataHandler<MerchantInfoDTO> handler) {
        // Files a report on an outlet; id, username, email and message travel as params on a POST
        // with no body.
        final String apiURL = Util.cmsDomainURL() + "/api/merchant/outlet/report";

        Map<String, Object> params = new HashMap<>();
        params.put("id", outletId);
        params.put("username", userName);
        params.put("email", email);
        params.put("message", message);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : params : " + params.toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void rateOutlet(int outletId, String userName, int rating, final DataHandler<MerchantInfoDTO> handler) {
        // Submits a rating for an outlet as params on a bodyless POST, the same shape as the
        // report call.
        final String apiURL = Util.cmsDomainURL() + "/api/merchant/outlet/rate";

        Map<String, Object> params = new HashMap<>();
        params.put("id", outletId);
        params.put("username", userName);
        params.put("rating", rating);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : params : " + params.toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveProductCategory(final DataHandler<ProductCategoryDTO> handler) {
        // Redemption categories on the main domain, returned as an array and wrapped under
        // "resources".
        final String apiURL = Util.domainURL() + "/api/redemption/category/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray;
                try {

                    jsonArray = new JSONArray(response.getMessage());
                    jsonObject.put("resources", jsonArray);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(new ArrayList<ProductCategoryDTO>().getClass(), new ProductCategoryDTO.Deserializer());
                    DataHandler.GSON = gsonBuilder.create();

                    handler.onReady(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    /**
     * Retrieve all reward point products list.
     */
    public static void retrieveAllProductList(int page, int pageSize, int minPoints, int maxPoints, String sort,
                                              final DataHandler<ProductInfoDTO> handler) {
        // Redemption products across all categories, paged by offset and limit.
        final String apiURL = Util.domainURL() + "/api/redemption/product/";

        Map<String, Object> params = new HashMap<>();
        params.put("limit", pageSize);
        params.put("offset", page * pageSize);
        // A points bound of 0 or less means no bound, so min 0 with max 500 sends only
        // reward_points__lte=500.
        if(minPoints > 0) {
            params.put("reward_points__gte", minPoints);
        }
        if(maxPoints > 0) {
            params.put("reward_points__lte", maxPoints);
        }
        // Sort is put into the map on every call, whatever value the caller passes.
        params.put("sort", sort);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<ProductInfoDTO>().getClass(), new ProductInfoDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void retrieveProductListByCategory(int page, int pageSize, long categoryId, int minRp, int maxRp, String sort,
            final DataHandler<ProductInfoDTO> handler) {
        // Products of one category, with the category id in the path and the same paging as the
        // full list.
        final String apiURL = Util.domainURL() + "/api/redemption/category/" + categoryId + "/";

        Map<String, Object> params = new HashMap<>();
        params.put("limit", pageSize);
        params.put("offset", page * pageSize);
        // This endpoint takes its points bounds as min_rp and max_rp, not the reward_points__gte
        // and __lte names of the full list, and skips them in the same way when 0 or less.
        if(minRp > 0) {
            params.put("min_rp", minRp);
        }
        if(maxRp > 0) {
            params.put("max_rp", maxRp);
        }
        params.put("sort", sort);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : params = " + params.toString());

        GET(apiURL, params, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<ProductInfoDTO>().getClass(), new ProductInfoDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void redeemProduct(long productId, String bodyString, final DataHandler<RedeemDTO> handler) {
        // Redeems one product with the caller's JSON body; the body is not logged here.
        final String apiURL = Util.domainURL() + "/api/redemption/product/" + productId + "/redeem/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, bodyString, new AppHttpCallback() {

            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());

                // Same first-key reduction as login, so a reply such as {"points":["Not enough"]}
                // arrives as "Not enough(points)".
                try {
                    JSONObject jObjErr = new JSONObject();
                    JSONObject jsonObject = new JSONObject(response.getMessage());
                    String jsonKey = jsonObject.keys().next();
                    Util.log("***** Key in App Api : " + jsonKey);
                    if (jsonObject.get(jsonKey) instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                        Util.log("***** JsonArray value : " + jsonArray.getString(0));
                        String errorMessage = jsonArray.getString(0) + "(" + jsonKey + ")";
                        jObjErr.put(Constants.CUSTOM_ERROR_MESSAGES, errorMessage);
                        handler.onFailureWithError(jObjErr.toString());
                    } else {
                        handler.onFailureWithError(response.getMessage());
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.onFailureWithError(response.getMessage());
                }
            }
        });
    }

    public static void updateUserProfileSetting(String memberName, String phoneNo, final DataHandler<MemberProfileDTO> handler) {
        // Updates the member's name and first phone number on the main domain.
        final String apiURL = Util.domainURL() + "/api/user/member-app-update";

        Util.log(apiURL + " : start");

        Map<String, Object> params = new HashMap<>();
        params.put("name", memberName);
        params.put("telephone_number_1", phoneNo);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " : params : " + params.toString());

        // Uses PATCH with the values as params and a null body, so only these two fields are sent.
        PATCH(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void memberRegistration(String email, String password, String name, String icNumber,
                                          String dob, String affiliateId, String telephoneNo, String address1,
                                          String city, String state, String country, String postcode,
                                          final DataHandler<MemberRegistrationDTO> handler) {
        // Creates a member account from the twelve given fields, sent as POST params with no body.
        final String apiURL = Util.domainURL() + "/api/user/member-register/";

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        params.put("ic_number", icNumber);
        params.put("date_of_birth", dob);
        params.put("affiliate_id", affiliateId);
        params.put("telephone_number_1", telephoneNo);
        params.put("address_1", address1);
        params.put("city", city);
        params.put("state", state);
        params.put("country", country);
        params.put("postcode", postcode);

        Util.log(apiURL + " : start");
        // The password is masked in the log only; the request map keeps the real value.
        Util.log(apiURL + " : params : " + maskedParams(params, "password").toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void isGameEligible(final DataHandler<GameDTO> handler) {
        // Checks whether the member may play the giveaway game; the reply text is passed on
        // without parsing.
        final String apiURL = Util.domainURL() + "/api/giveaway4/check_eligibility/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void claimGamePrize(final DataHandler<GameDTO> handler) {
        // Claims the game prize with a bodyless POST to the main domain.
        final String apiURL = Util.domainURL() + "/api/giveaway4/claim_prize/";

        Util.log(apiURL + " : start");

        POST(apiURL, null, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                // A GameDTO list deserializer is installed as the shared Gson before the raw reply
                // is handed on, the same swap the list endpoints use.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<GameDTO>().getClass(), new GameDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getTokenWithSocialOauth(String clientId, String requestOrigin,
                                               String socialToken, String socialProvider,
                                               final DataHandler<LoginResultDTO> handler) {
        // Exchanges a token from a social provider for an app login; like login, the success body
        // is not logged.
        final String apiURL = Util.domainURL() + "/api/social_oauth/login/";

        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("request_origin", requestOrigin);
        params.put("social_token", socialToken);
        params.put("social_provider", socialProvider);

        Util.log(apiURL + " : start");
        // Only social_token is masked; client id, origin and provider are logged in plain.
        Util.log(apiURL + " params = " + maskedParams(params, "social_token").toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success");
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    /**
     * Link a social account to an existing member using the member's username and password.
     *
     * @param username existing member username for Social OAuth linking
     */
    public static void socialOAuthLink(String clientId, String requestOrigin,
                                               String socialToken, String socialProvider,
                                               String username, String password,
                                               final DataHandler<LoginResultDTO> handler) {
        // Links a social identity to an existing account, so both the provider token and the
        // member's password are sent in one request.
        final String apiURL = Util.domainURL() + "/api/social_oauth/account_link/";

        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("request_origin", requestOrigin);
        params.put("social_token", socialToken);
        params.put("social_provider", socialProvider);
        params.put("username", username);
        params.put("password", password);

        Util.log(apiURL + " : start");
        // Masks both the provider token and the password in the log copy; the request itself
        // carries the real values.
        Util.log(apiURL + " params = " + maskedParams(params, "social_token", "password").toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success");
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void socialOAuthMemberRegistration(String clientId, String requestOrigin,
                                               String socialToken, String socialProvider,
                                               String affiliateId, String email, String fullname, String phoneNo,
                                               String birthDate, String country, String nationalId,
                                               final DataHandler<MemberRegistrationDTO> handler) {
        // Creates a new member from a social login, sending the provider token along with the
        // profile fields; note the server names here, full_name and phone_num, differ from the
        // plain registration call.
        final String apiURL = Util.domainURL() + "/api/social_oauth/create_account/";

        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("request_origin", requestOrigin);
        params.put("social_token", socialToken);
        params.put("social_provider", socialProvider);
        params.put("affiliate_id", affiliateId);
        params.put("email", email);
        params.put("full_name", fullname);
        params.put("phone_num", phoneNo);
        params.put("date_of_birth", birthDate);
        params.put("country", country);
        params.put("national_id", nationalId);

        Util.log(apiURL + " : start");
        // The provider token is masked in the log; the other profile fields are logged as given.
        Util.log(apiURL + " : params : " + maskedParams(params, "social_token").toString());

        POST(apiURL, params, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getReferralDetail(final DataHandler<MemberReferralDTO> handler) {
        // Fetches the member's referral details; the response is passed on unchanged.
        final String apiURL = Util.domainURL() + "/api/user/member-referral/";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getMssOnlineStoreList(String categorySlus, boolean isManualParameterPass, final DataHandler<MssOnlineStoreDTO> handler) {
        // The URL is built by hand with the category in the query string, so the GET below is sent
        // with null params.
        String url = "";
        // When false, the category is escaped here before use: a space becomes %20 and an
        // ampersand %26, so "Food & Drink" is sent as "Food%20%26%20Drink".
        if (isManualParameterPass == false) {
            if (categorySlus.contains(" ")) {
                //replace space into '%20'
                categorySlus = categorySlus.replace(" ", "%20");
            }
            if (categorySlus.contains("&")) {
                //replace char '&' into '%26'
                categorySlus = categorySlus.replace("&", "%26");
            }
            // The escaping only covers those two characters; any other character in the category
            // reaches the query string as given.
            url = Util.domainURL() + "/api/mss_online/list/?category=" + categorySlus;
        } else {
            // When true, the category is appended exactly as passed, so the caller must supply it
            // already escaped.
            url = Util.domainURL() + "/api/mss_online/list/?category=" + categorySlus;
        }

        Util.log(url + " : start");

        // Copied into a final local so the anonymous callback below can log the same URL.
        final String apiURL = url;
        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(new ArrayList<MssOnlineStoreDTO>().getClass(), new MssOnlineStoreDTO.Deserializer());
                DataHandler.GSON = gsonBuilder.create();

                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getMssOnlineStoreDetail(String storeId, final DataHandler<MssOnlineCatalogueDetailDTO> handler) {
        // Store detail by id, appended to the path without a trailing slash, unlike most
        // main-domain paths here.
        final String apiURL = Util.domainURL() + "/api/mss_online/detail/" + storeId;

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    public static void getMssOnlineCategoriesList(final DataHandler<MssOnlineStoreCategoryDTO> handler) {
        // Store category list on the main domain; the response is passed on without wrapping or a
        // Gson swap.
        final String apiURL = Util.domainURL() + "/api/mss_online/categories";

        Util.log(apiURL + " : start");

        GET(apiURL, null, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                Util.log(apiURL + " : success : " + response.getMessage());
                handler.onReady(response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log(apiURL + " : failed : " + response.getMessage());
                handler.onFailureWithError(response.getMessage());
            }
        });
    }

    // Copy of the params with the given keys masked, for logging
    private static Map<String, Object> maskedParams(Map<String, Object> params, String... keys) {
        // Shallow copy via the HashMap copy constructor, so changing it never touches the map that
        // is actually sent.
        Map<String, Object> masked = new HashMap<>(params);
        for (String key : keys) {
            // Only keys already present are masked; a listed key that is absent is not added, so
            // {username=a, password=b} with keys "password" and "token" gives {username=a,
            // password=****}.
            if (masked.containsKey(key)) {
                masked.put(key, "****");
            }
        }
        return masked;
    }

    /**
     * Returns the URL unchanged, so every caller must already pass a full URL built from one of
     * the base addresses.
     */
    private static String getAbsoluteUrl(String url) {
        return url;
    }
}
