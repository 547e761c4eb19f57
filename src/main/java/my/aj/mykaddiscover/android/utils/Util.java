/*
 * Shared static helpers for the app: debug logging, alert dialogs, country-dependent server
 * settings, connectivity and device-ID checks, unit and date conversions, camera bitmap loading,
 * and JSON POST calls to the payment server. The country stored in AppCache under "COUNTRY_PREF"
 * picks the URLs, client ID and UI locale. The callPassingPayload family builds a request body,
 * posts it to Constants.MSS_PAY_URL plus a caller-supplied path, adds a bearer token when AppCache
 * holds one, and returns one string field from the JSON reply or null. These calls block until the
 * response is read, and each builds and shuts down its own HttpClient.
 */
package my.aj.mykaddiscover.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.RequestPayloadSdkDTO;
import my.aj.mykaddiscover.android.model.ResponsePayloadDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods; the only shared state it reads is AppCache and Constants.
 */
public class Util {

    /**
     * Prints to standard output only while Constants.debug is true, so the request and response
     * logging in the HTTP helpers below is silent otherwise.
     */
    public static void log(String message) {
        if(Constants.debug) {
            System.out.println(message);
        }
    }

    /**
     * Builds and shows a dialog at once with a title, a message and a single positive button; the
     * button text comes from the app's string resources, so the context must be able to resolve
     * them.
     */
    public static void showAlertDialog(Context context, String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The listener only dismisses the dialog; there is no callback, so callers cannot tell
        // when the user pressed OK.
        alertDialog.setPositiveButton(context.getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns the server base URL for the saved country: the Indonesia constant only when
     * COUNTRY_PREF equals the Indonesia code, and the default constant for Malaysia, any other
     * code, or no saved country.
     */
    public static String domainURL() {
        if(AppCache.isHaveCountry()) {
            // The saved value is compared against the constant with equals, so codes that differ
            // in case or spacing fall through to the default branch.
            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                return Constants.INDONESIA_MSS_SERVER_URL;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                return Constants.MSS_SERVER_URL;
            } else {
                return Constants.MSS_SERVER_URL;
            }
        } else {
            return Constants.MSS_SERVER_URL;
        }
    }

    /**
     * Same country selection as domainURL: the Indonesia client ID for the Indonesia code, the
     * default client ID in every other case.
     */
    public static String loginClientId() {
        if(AppCache.isHaveCountry()) {
            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                return Constants.INDONESIA_MSS_LOGIN_CLIENT_ID;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                return Constants.MSS_LOGIN_CLIENT_ID;
            } else {
                return Constants.MSS_LOGIN_CLIENT_ID;
            }
        } else {
            return Constants.MSS_LOGIN_CLIENT_ID;
        }
    }

    /**
     * Same country selection as domainURL, applied to the content server URL.
     */
    public static String cmsDomainURL() {
        if(AppCache.isHaveCountry()) {
            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                return Constants.INDONESIA_CMS_URL;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                return Constants.CMS_URL;
            } else {
                return Constants.CMS_URL;
            }
        } else {
            return Constants.CMS_URL;
        }
    }

    /**
     * Same country selection as domainURL, applied to the image base URL.
     */
    public static String imageURL() {
        if(AppCache.isHaveCountry()) {
            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                return Constants.INDONESIA_IMAGE_URL;
            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                return Constants.IMAGE_URL;
            } else {
                return Constants.IMAGE_URL;
            }
        } else {
            return Constants.IMAGE_URL;
        }
    }

    /**
     * Asks ConnectivityManager for the active network and reports whether one is present and
     * connected.
     */
    public static boolean isOnline(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a device identifier and returns it as a SHA-1 hex string via getHash. It tries
     * ANDROID_ID first, then the telephony device ID, then a random long.
     */
    public static String generateID(Context context) {
        String s = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Falls back to the telephony device ID when ANDROID_ID is null or equals the fixed value
        // in this check.
        if ("9774d56d682e549c".equals(s) || (s == null))
        {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            s = tm.getDeviceId();

            if (s == null) {
                // Last fallback; a new Random is made on each call, so a device with neither ID
                // gets a different result every time this method runs.
                s = String.valueOf(new Random().nextLong());
            }

        }

        // Hashing gives every source the same output form: 40 uppercase hex characters.
        return Util.getHash(s);
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes of s as uppercase hex, two characters per byte,
     * so 20 digest bytes give a 40-character string.
     */
    public static String getHash(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        byte[] hash = null;

        try {
            hash = digest.digest(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : hash) {
            // %02X formats a negative byte as its unsigned value, so byte -1 becomes "FF" and byte
            // 10 becomes "0A"; the zero padding keeps every byte at exactly two characters.
            String hex = String.format("%02X", aMessageDigest);
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Switches the app's language to match the saved country: the Indonesian language for the
     * Indonesia code, the Malaysian language otherwise. It does nothing when no country is saved.
     */
    public static void applyChangeLanguage(Activity activity) {

        if(AppCache.isHaveCountry()) {

            Locale locale;

            if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                locale = new Locale(Constants.COUNTRY_LANGUAGE_INDONESIA);
            } else if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                locale = new Locale(Constants.COUNTRY_LANGUAGE_MALAYSIA);
            } else {
                locale = new Locale(Constants.COUNTRY_LANGUAGE_MALAYSIA);
            }

            // Sets the JVM default locale as well, so locale-sensitive formatting that uses the
            // default follows the same choice as the resources.
            Locale.setDefault(locale);

            // Changes the base context's resource configuration in place and then pushes it back
            // with updateConfiguration; strings loaded from these resources after this call use
            // the new locale.
            Configuration config = activity.getBaseContext().getResources().getConfiguration();
            config.setLocale(locale);
            activity.getBaseContext().getResources().updateConfiguration(config,
                    activity.getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Wraps the caller's JSON in an outer request object, posts it and picks a string from the
     * reply. It returns the reply's payloadString on HTTP 200 and its payload on HTTP 403 when
     * that is non-empty. It returns null for any other status, an empty body, a missing entity or
     * an IOException.
     */
    public static String callPassingPayload(String jsonString, String url, String serverURL) {

        String output = null;

        try {

            //Parse payload json object from json string
            Gson gson = new Gson();
            // The incoming string is parsed into the same DTO type that serves as the outer
            // wrapper, so only fields that RequestPayloadSdkDTO declares survive the round trip.
            RequestPayloadSdkDTO payloadRequestDTO = gson.fromJson(jsonString, RequestPayloadSdkDTO.class);

            //Payload string
            RequestPayloadSdkDTO requestPayloadSdkDTO = new RequestPayloadSdkDTO();

            //Replace string url
            requestPayloadSdkDTO.payloadURL = url;

            // The parsed object is nested as payload, and payloadURL is set on the outer object
            // beside it; the server receives both in one body.
            requestPayloadSdkDTO.payload = payloadRequestDTO;

            String payloadJsonString = gson.toJson(requestPayloadSdkDTO);

            Util.log("****** RequestPayload json string : "+payloadJsonString);

            HttpClient httpClient = new DefaultHttpClient();
            try {
            // The target is Constants.MSS_PAY_URL with serverURL appended as given, so serverURL
            // must carry any needed leading slash or path separator.
            HttpPost httpPost = new HttpPost(Constants.MSS_PAY_URL+serverURL);

            ByteArrayEntity bae = new ByteArrayEntity(payloadJsonString.getBytes("UTF-8"));
            httpPost.setEntity(bae);
            httpPost.setHeader("Content-Type","application/json");
            // The Authorization header is added only when AppCache reports a token; otherwise the
            // request goes out without one.
            if(AppCache.isHaveAccessToken()) {
                httpPost.setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            // The body is read only when an entity exists; with no entity, output stays null.
            if (httpEntity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"));

                String responseText = "";

                String line = null;
                // Lines are concatenated without their line breaks; this is enough for JSON, where
                // line breaks are only whitespace.
                while ((line = reader.readLine()) != null) {
                    responseText += line;
                }

                Util.log("***** MSS Server Http Code : " + httpResponse.getStatusLine().getStatusCode());
                Util.log("***** MSS Server Response : " + responseText);

                // An empty body returns null whatever the status code was.
                if(responseText.length() > 0) {

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        ResponsePayloadDTO responsePayloadDTO = gson.fromJson(responseText, ResponsePayloadDTO.class);
                        Util.log("******* MSS Server Response Payload : " + responsePayloadDTO.payloadString);

                        output = responsePayloadDTO.payloadString;
                    } else if(httpResponse.getStatusLine().getStatusCode() == 403) {
                        ResponsePayloadDTO responsePayloadDTO = gson.fromJson(responseText, ResponsePayloadDTO.class);
                        if(responsePayloadDTO.payload != null && responsePayloadDTO.payload.length() > 0) {
                            output = responsePayloadDTO.payload;
                        }
                    }

                }
            }
            } finally {
                // Runs on every exit from the inner try, including when execute throws, so the
                // connection manager is always released.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            // writing exception to log
            e.printStackTrace();
        }

        // Callers must treat null as failure, since every error path ends here with output still
        // null.
        return output;
    }

    /**
     * Same request flow as the three-argument overload, with the caller's msisdn, icno, fullname
     * and email set on the outer object beside payload. Unlike that overload, any non-200 status
     * returns the reply's payload when it is non-empty, not only 403.
     */
    public static String callPassingPayload(String jsonString, String url, String serverURL,
                                            String msisdn, String icno, String fullname, String email) {

        String output = null;

        try {

            //Parse payload json object from json string
            Gson gson = new Gson();
            RequestPayloadSdkDTO payloadRequestDTO = gson.fromJson(jsonString, RequestPayloadSdkDTO.class);

            //Payload string
            RequestPayloadSdkDTO requestPayloadSdkDTO = new RequestPayloadSdkDTO();

            //Replace string url
            requestPayloadSdkDTO.payloadURL = url;

            requestPayloadSdkDTO.payload = payloadRequestDTO;

            // These values sit on the outer wrapper, not inside the nested payload.
            requestPayloadSdkDTO.msisdn = msisdn;
            requestPayloadSdkDTO.icno = icno;
            requestPayloadSdkDTO.fullname = fullname;
            requestPayloadSdkDTO.email = email;

            String payloadJsonString = gson.toJson(requestPayloadSdkDTO);

            Util.log("****** RequestPayload json string : "+payloadJsonString);

            HttpClient httpClient = new DefaultHttpClient();
            try {
            HttpPost httpPost = new HttpPost(Constants.MSS_PAY_URL+serverURL);

            ByteArrayEntity bae = new ByteArrayEntity(payloadJsonString.getBytes("UTF-8"));
            httpPost.setEntity(bae);
            httpPost.setHeader("Content-Type","application/json");
            if(AppCache.isHaveAccessToken()) {
                httpPost.setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"));

                String responseText = "";

                String line = null;
                while ((line = reader.readLine()) != null) {
                    responseText += line;
                }

                Util.log("***** MSS Server Http Code : " + httpResponse.getStatusLine().getStatusCode());
                Util.log("***** MSS Server Response : " + responseText);

                if(!responseText.equals("") && responseText.length() > 0) {

                    // The reply is parsed before the status is checked, so the same parsed object
                    // serves both the success branch and the error branch.
                    ResponsePayloadDTO responsePayloadDTO = gson.fromJson(responseText, ResponsePayloadDTO.class);

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Util.log("******* MSS Server Response Payload : " + responsePayloadDTO.payloadString);

                        output = responsePayloadDTO.payloadString;
                    } else {
                        // A null or empty payload on a non-200 reply leaves output null.
                        if(responsePayloadDTO.payload != null && responsePayloadDTO.payload.length() > 0) {
                            output = responsePayloadDTO.payload;
                        }
                    }

                }
            }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            // writing exception to log
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Converts a cent amount string to a two-decimal string. For example, "1250" parses to 1250.0,
     * divides to 12.5 and formats as "12.50". Text that is not a number makes Double.parseDouble
     * throw NumberFormatException.
     */
    public static String convertCentToRinggit(String cents) {
        double amount = Double.parseDouble(cents);
        amount = amount / 100;
        // Locale.ENGLISH fixes the decimal separator as a period whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    /**
     * Same request and response flow as the seven-argument callPassingPayload, with walletid, mid,
     * amount and tid set on the outer request object instead of the personal fields.
     */
    public static String callPassingPayloadSpending(String jsonString, String url, String serverURL,
                                                    String walletid, String mid, String amount, String tid) {

        String output = null;

        try {

            //Parse payload json object from json string
            Gson gson = new Gson();
            RequestPayloadSdkDTO payloadRequestDTO = gson.fromJson(jsonString, RequestPayloadSdkDTO.class);

            //Payload string
            RequestPayloadSdkDTO requestPayloadSdkDTO = new RequestPayloadSdkDTO();

            //Replace string url
            requestPayloadSdkDTO.payloadURL = url;

            requestPayloadSdkDTO.payload = payloadRequestDTO;

            // All four values are sent as strings exactly as passed in; no amount conversion
            // happens here.
            requestPayloadSdkDTO.walletid = walletid;
            requestPayloadSdkDTO.mid = mid;
            requestPayloadSdkDTO.amount = amount;
            requestPayloadSdkDTO.tid = tid;

            String payloadJsonString = gson.toJson(requestPayloadSdkDTO);

            Util.log("****** RequestPayload json string : "+payloadJsonString);

            HttpClient httpClient = new DefaultHttpClient();
            try {
            HttpPost httpPost = new HttpPost(Constants.MSS_PAY_URL+serverURL);

            ByteArrayEntity bae = new ByteArrayEntity(payloadJsonString.getBytes("UTF-8"));
            httpPost.setEntity(bae);
            httpPost.setHeader("Content-Type","application/json");
            if(AppCache.isHaveAccessToken()) {
                httpPost.setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"));

                String responseText = "";

                String line = null;
                while ((line = reader.readLine()) != null) {
                    responseText += line;
                }

                Util.log("***** MSS Server Http Code : " + httpResponse.getStatusLine().getStatusCode());
                Util.log("***** MSS Server Response : " + responseText);

                if(!responseText.equals("") && responseText.length() > 0) {

                    ResponsePayloadDTO responsePayloadDTO = gson.fromJson(responseText, ResponsePayloadDTO.class);

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Util.log("******* MSS Server Response Payload : " + responsePayloadDTO.payloadString);

                        output = responsePayloadDTO.payloadString;
                    } else {
                        if(responsePayloadDTO.payload != null && responsePayloadDTO.payload.length() > 0) {
                            output = responsePayloadDTO.payload;
                        }
                    }

                }
            }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            // writing exception to log
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Converts a ringgit amount string to a whole number of cents. For example, "12.5" becomes
     * 1250.0 and formats as "1250". Fractions of a cent are rounded away by the zero-decimal
     * format.
     */
    public static String convertRinggitToCent(String ringgit) {
        double amount = Double.parseDouble(ringgit);
        amount = amount * 100;
        // Locale.ENGLISH keeps the digits and format independent of the device locale.
        return String.format(Locale.ENGLISH, "%.0f", amount);
    }

    /**
     * Reparses a date string from one SimpleDateFormat pattern into another, both under Locale.US
     * so month and day names are English.
     */
    public static String getFormatedDate(String inputString, String inputDateFormat, String outputDateFormat) {
        try {
            Date date = new SimpleDateFormat(inputDateFormat, Locale.US).parse(inputString);
            return new SimpleDateFormat(outputDateFormat, Locale.US).format(date);
        } catch (Exception e) {
            // Any failure, such as a string that does not match inputDateFormat or a bad pattern,
            // returns the original string unchanged, so callers always get something to display.
            return inputString;
        }
    }

    /**
     * Decodes an image file at full size and rotates it upright from its EXIF orientation tag.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromCamera(String imagePath) {
        int rotate = 0;
        try {

            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotation tags are handled; any other orientation value,
            // including mirrored ones, leaves the image unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        } catch (Exception e) {
            // An EXIF read failure is only printed; rotate stays 0 and decoding still goes ahead.
            e.printStackTrace();
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the whole image at full resolution in ARGB_8888, four bytes per pixel, so large
        // photos need a matching amount of memory.
        Bitmap unrotatedOne = BitmapFactory.decodeFile(imagePath, options);
        if (unrotatedOne == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Creates a new bitmap with the matrix applied, filtering on; for a 90 or 270 rotation the
        // result's width and height are swapped relative to the decoded image.
        return Bitmap.createBitmap(unrotatedOne, 0, 0, unrotatedOne.getWidth(), unrotatedOne.getHeight(), matrix, true);
    }

    /**
     * Converts density-independent pixels to physical pixels for this context's display. With a
     * display density of 2.0, 16 dip returns 32.0 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    /**
     * Posts an in-app purchase request whose JSON is built by hand with org.json instead of a
     * Gson-serialized wrapper. It returns the reply's payloadString on HTTP 200 and a non-empty
     * payload on other statuses. It returns null on HTTP 400, an empty body, a missing entity, or
     * an IOException or JSONException.
     */
    public static String callPassingPayloadInAppPurchase(
            String serverURL,
            String jsonString, String url, String amount, String msisdn, String serviceName, long product, String transactionType,
            String walletId, String mid) {

        String output = null;

        try {

            //Parse payload json object from json string
            Gson gson = new Gson();

            //JsonObject
            JSONObject mainRequestJsonObject = new JSONObject();
            // Top-level fields: service_name, product and payloadURL, then payload and reload_data
            // added below.
            mainRequestJsonObject.put("service_name", serviceName);
            mainRequestJsonObject.put("product", product);
            mainRequestJsonObject.put("payloadURL", url);
            // jsonString is parsed only to copy eight named fields into a fresh payload object;
            // any other field in it is dropped. org.json's put removes the key when the value is
            // null, so null fields are left out of the body rather than sent as JSON null.
            RequestPayloadSdkDTO payloadRequestDTO = gson.fromJson(jsonString, RequestPayloadSdkDTO.class);
            JSONObject payloadJsonObject = new JSONObject();
            payloadJsonObject.put("appUniqueName", payloadRequestDTO.appUniqueName);
            payloadJsonObject.put("cipherText", payloadRequestDTO.cipherText);
            payloadJsonObject.put("language", payloadRequestDTO.language);
            payloadJsonObject.put("randomId", payloadRequestDTO.randomId);
            payloadJsonObject.put("salt", payloadRequestDTO.salt);
            payloadJsonObject.put("timeZone", payloadRequestDTO.timeZone);
            payloadJsonObject.put("timestamp", payloadRequestDTO.timestamp);
            payloadJsonObject.put("udid", payloadRequestDTO.udid);
            mainRequestJsonObject.put("payload", payloadJsonObject);
            JSONObject reloadDataJsonObject = new JSONObject();
            // The reload_data shape depends on serviceName, compared ignoring case. Any other
            // service name sends an empty reload_data object.
            if(serviceName.equalsIgnoreCase(Constants.SERVICE_NAME_EPAY)) {
                // A PIN transaction sends explicit JSON nulls for amount and msisdn, which stay in
                // the body, unlike plain Java nulls.
                if(transactionType.equalsIgnoreCase(Constants.SHOP_TRANSACTION_TYPE_PIN)) {
                    reloadDataJsonObject.put("amount", JSONObject.NULL);
                    reloadDataJsonObject.put("msisdn", JSONObject.NULL);
                } else if(transactionType.equalsIgnoreCase(Constants.SHOP_TRANSACTION_TYPE_ETU)) {
                    // Only ETU converts the amount from ringgit to cents; for example "10" is sent
                    // as "1000". For a transaction type that is neither PIN nor ETU, neither field
                    // is set, but transaction_type is still sent.
                    reloadDataJsonObject.put("amount", convertRinggitToCent(amount));
                    reloadDataJsonObject.put("msisdn", msisdn);
                }
                reloadDataJsonObject.put("transaction_type", transactionType);
            } else if (serviceName.equalsIgnoreCase(Constants.SERVICE_NAME_WISEPAY)) {
                // The wallet-pay branch sends the amount as given, without cent conversion, and
                // uses explicit JSON null when it is null or empty.
                if(amount != null && amount.length() > 0) {
                    reloadDataJsonObject.put("txt_amt", amount);
                } else {
                    reloadDataJsonObject.put("txt_amt", JSONObject.NULL);
                }
                reloadDataJsonObject.put("txt_mobile", msisdn);
            }
            // reload_data is always attached, even when empty.
            mainRequestJsonObject.put("reload_data", reloadDataJsonObject);

            Util.log("******** JsonObject : "+mainRequestJsonObject.toString());

            HttpClient httpClient = new DefaultHttpClient();
            try {
            HttpPost httpPost = new HttpPost(Constants.MSS_PAY_URL+serverURL);

            ByteArrayEntity bae = new ByteArrayEntity(mainRequestJsonObject.toString().getBytes("UTF-8"));
            httpPost.setEntity(bae);
            httpPost.setHeader("Content-Type","application/json");
            if(AppCache.isHaveAccessToken()) {
                httpPost.setHeader("Authorization", "Bearer " + AppCache.getString("ACCESS_TOKEN_PREF"));
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent(), "UTF-8"));

                String responseText = "";

                String line = null;
                while ((line = reader.readLine()) != null) {
                    responseText += line;
                }

                Util.log("***** MSS Server Http Code : " + httpResponse.getStatusLine().getStatusCode());
                Util.log("***** MSS Server Response : " + responseText);

                if(responseText.length() > 0) {

                    // A 400 reply returns null right away without parsing the body; the finally
                    // block below still shuts down the client.
                    if(httpResponse.getStatusLine().getStatusCode() == 400) {
                        return null;
                    }

                    ResponsePayloadDTO responsePayloadDTO = gson.fromJson(responseText, ResponsePayloadDTO.class);

                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Util.log("******* MSS Server Response Payload : " + responsePayloadDTO.payloadString);
                        output = responsePayloadDTO.payloadString;
                    } else {
                        if(responsePayloadDTO.payload != null && responsePayloadDTO.payload.length() > 0) {
                            output = responsePayloadDTO.payload;
                        }
                    }

                }
            }
            } finally {
                // Releases the connection manager on every path, including the early return on
                // HTTP 400.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException | JSONException e) {
            // writing exception to log
            e.printStackTrace();
        }

        // null here means the request failed or the reply had no usable field, so callers should
        // check before using the result.
        return output;
    }
}
