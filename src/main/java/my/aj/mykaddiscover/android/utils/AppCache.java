/*
 * Wraps the app's default SharedPreferences in static helpers and holds app-wide static state: an
 * in-memory bitmap cache, the currently selected product, merchant and category, the last
 * location, and purchase and withdrawal results. init must run once with a context before any put,
 * save or clear method, because those methods use sharedPref directly. The get methods instead
 * create sharedPref from ctx when it is still null. The is... checks read string keys through
 * getString and treat any non-empty value as present. The save, update and clear methods change
 * groups of keys through one editor with a single commit.
 */
package my.aj.mykaddiscover.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.model.SuccessPurchaseInfoDTO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;

/**
 * Every member is static, so callers use the class without creating an instance, and its fields
 * last as long as the process.
 */
public class AppCache {


    // storage/sharedPref constant
    public static final String RECENTLY_VIEW_PREF = "RECENTLY_VIEW_PREF";
    public static final String RECENTLY_SEARCHES_PREF = "RECENTLY_SEARCHES_PREF";
    public static final String PRODUCT_CATEGORY_PREF = "PRODUCT_CATEGORY_PREF";
    public static final String MEMBER_JSON_PREF = "MEMBER_JSON_PREF";
    public static final String MEMBER_MSS_WALLET_JSON_PREF = "MEMBER_MSS_WALLET_JSON_PREF";
    public static final String FIRST_TIME_ASK_PERMISSION = "FIRST_TIME_ASK_PERMISSION";
    public static final String MERCHANT_CATEGORY_PREF = "MERCHANT_CATEGORY_PREF";
    public static  final  String ONLINE_MERCHANT_PREF = "ONLINE_MERCHANT_PREF";
    /**
     * isLogin, saveUserData and clearUserData read and write USERNAME_NEW_PREF rather than this
     * key.
     */
    public static final String USERNAME_PREF = "USERNAME_PREF";
    public static final String AFFILIATE_CODE_PREF = "AFFILIATE_CODE_PREF";
    public static final String PASSWORD_PREF = "PASSWORD_PREF";
    public static final String COUNTRY_PREF = "COUNTRY_PREF";
    public static final String REMEMBER_ME_USERNAME = "REMEMBER_ME_USERNAME";
    public static final String REMEMBER_ME_PASSWORD = "REMEMBER_ME_PASSWORD";
    public static final String REMEMBER_ME_COUNTRY = "REMEMBER_ME_COUNTRY";
    public static final String SERVER_TOKEN_PREF = "SERVER_TOKEN_PREF";
    public static final String ROOTED_PHONE_PREF = "ROOTED_PHONE_PREF";
    public static final String FCM_NOTIFICATION_TOKEN_PREF = "FCM_NOTIFICATION_TOKEN_PREF";
    public static final String USERNAME_NEW_PREF = "USERNAME_NEW_PREF";
    public static final String ACCESS_TOKEN_PREF = "ACCESS_TOKEN_PREF";
    public static final String DEVICE_ID_PREF = "DEVICE_ID_PREF";
    public static final String WALLET_LOGIN_ID_PREF = "WALLET_LOGIN_ID_PREF";
    public static final String WALLET_ID_PREF = "WALLET_ID_PREF";
    public static final String MSS_SESSION_PREFERENCE = "MSS_SESSION_PREFERENCE";
    public static final String MSS_SERVER_ERROR_MESSAGE_PREF = "MSS_SERVER_ERROR_MESSAGE_PREF";
    public static final String REFRESH_TOKEN_PREF = "REFRESH_TOKEN_PREF";
    public static final String SOCIAL_OAUTH_PROVIDER = "SOCIAL_OAUTH_PROVIDER";
    public static final String REFERRAL_ID_PREF = "REFERRAL_ID_PREF";
    public static final String MSS_IS_INITIALIZED_SDK = "MSS_IS_INITIALIZED_SDK";
    public static final String AFFILIATE_ID_REF = "AFFILIATE_ID_REF";
    public static final String MSS_BANNER_WIDTH = "MSS_BANNER_WIDTH";
    public static final String MSS_BANNER_HEIGHT = "MSS_BANNER_HEIGHT";

    /**
     * A second remember-me set, separate from REMEMBER_ME_USERNAME and its siblings, with its own
     * save, check and clear methods; changing one set never touches the other.
     */
    public static final String REMEMBER_ME_USERNAME_INDONESIA = "REMEMBER_ME_USERNAME_INDONESIA";
    public static final String REMEMBER_ME_PASSOWRD_INDONESIA= "REMEMBER_ME_PASSOWRD_INDONESIA";
    public static final String REMEMBER_ME_COUNTRY_INDONESIA = "REMEMBER_ME_COUNTRY_INDONESIA";


    // ----------------------------------- static variable for whole app lifecycle -----------------------------------
    public static HashMap<String, Bitmap> appImageCache = new HashMap<>();

    // static variable for current selected product & app
    public static ProductInfoDTO selectedProductInfoDTO;

    /**
     * Like the other selected fields, this is shared by every screen: a value set by one is read
     * by the next until it is overwritten, and no method here resets it.
     */
    public static MerchantCategoryDTO selectedMerchantCategoryDTO;

    public static MerchantInfoDTO selectedMerchantInfoDTO;

    /**
     * Stays null until something assigns it, so readers must handle the no-location case.
     */
    public static Location lastLocation = null;

    /**
     * Starts null; no method in this class creates or fills the list.
     */
    public static ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList;

    public static SuccessPurchaseInfoDTO successPurchaseInfoDTO;

    public static SSWithdrawalDetailVO withdrawalDetailVO;

    /**
     * Set only by the first init call and then kept for the life of the process; the lazy getters
     * use it to rebuild sharedPref.
     */
    public static Context ctx;

    /**
     * Null until init runs; the put, save and clear methods dereference it without a check.
     */
    public static SharedPreferences sharedPref;

    /**
     * Only the first call has any effect: once ctx is set, later calls are ignored, even when they
     * pass a different context.
     */
    public static void init(Context context){

        if(ctx == null){
            ctx = context;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
    }

    /**
     * commit writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public static void putString(String key, String value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields false, so a stored false and an absent key look the same.
     */
    public static Boolean getBoolean (String key){
        if(sharedPref == null){
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return sharedPref.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key yields an empty string rather than null, which lets isLogin and the other
     * checks call length() directly. A key that holds a non-string value makes SharedPreferences
     * throw ClassCastException.
     */
    public static String getString(String key){
        if(sharedPref == null){
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return sharedPref.getString(key, "");
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key yields 0, so callers cannot tell a stored 0 from no value.
     */
    public static Integer getInt(String key) {
        if(sharedPref == null){
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return sharedPref.getInt(key, 0);
    }

    /**
     * Returns null both for an absent key and for a recycled bitmap; a recycled entry stays in the
     * map until it is replaced or evicted.
     */
    public static Bitmap getCacheImage(String key){


        if(appImageCache.get(key) == null || appImageCache.get(key).isRecycled()){
            return null;
        }
        return appImageCache.get(key);
    }

    /**
     * The size check runs before the put, so the map grows to at most 201 entries. At 201 entries
     * one is evicted, leaving 200, and the put brings it back to 201. Eviction also happens when
     * the key already exists, in which case the map shrinks by one.
     */
    public static void setCacheImage(String key, Bitmap val){
        if(appImageCache.size() > 200){
            // cache is full: evict one entry; its bitmap is left to the garbage collector, as a
            // view may still show it
            String removeKey = "";
            // HashMap iteration follows hash buckets, not insertion time, so the evicted entry is
            // whichever comes first in that order, not the oldest.
            Iterator<Map.Entry<String, Bitmap>> itr = appImageCache.entrySet().iterator();

            if(itr.hasNext()) {
                Map.Entry<String, Bitmap> item = itr.next();
                removeKey = item.getKey();
            }
            appImageCache.remove(removeKey);
        }

        appImageCache.put(key, val);
    }

    /**
     * True exactly when getCacheImage would return a bitmap, provided no null value was stored for
     * the key.
     */
    public static boolean isCacheImage(String key){
        return appImageCache.containsKey(key) && ! appImageCache.get(key).isRecycled();
    }

    /**
     * The user counts as logged in while USERNAME_NEW_PREF is non-empty; saveUserData sets it and
     * clearUserData removes it.
     */
    public static boolean isLogin(){
        return getString(AppCache.USERNAME_NEW_PREF).length() > 0;
    }

    /**
     * Each check reads the preference twice through getString, which also creates sharedPref
     * lazily if needed.
     */
    public static boolean isHaveWalletID(){
        return getString(AppCache.WALLET_ID_PREF) != null && getString(AppCache.WALLET_ID_PREF).length() >0;
    }

    public static boolean isWalletLogin(){
        return getString(AppCache.WALLET_LOGIN_ID_PREF).length() > 0;
    }

    public static boolean isHaveWalletInfo(){
        return getString(AppCache.MEMBER_MSS_WALLET_JSON_PREF) != null && getString(AppCache.MEMBER_MSS_WALLET_JSON_PREF).length() > 0;
    }

    public static boolean isHaveAccessToken(){
        return getString(AppCache.ACCESS_TOKEN_PREF) != null && getString(AppCache.ACCESS_TOKEN_PREF).length() > 0;
    }

    public static boolean isHaveRefreshToken() {
        return getString(AppCache.REFRESH_TOKEN_PREF) != null && getString(AppCache.REFRESH_TOKEN_PREF).length() > 0;
    }

    /**
     * All three values must be non-empty. For example, saveRememberMeData("a", "b", "") removes
     * the country key, and getString then returns "", so this returns false.
     */
    public static boolean isRememberMe(){
        return getString(AppCache.REMEMBER_ME_USERNAME).length() > 0
                && getString(AppCache.REMEMBER_ME_PASSWORD).length() > 0
                && getString(AppCache.REMEMBER_ME_COUNTRY).length() > 0;
    }

    /**
     * Checks only the Indonesia set; a saved general remember-me set does not make this true.
     */
    public static boolean isIndonesiaRememberMe(){
        return getString(AppCache.REMEMBER_ME_USERNAME_INDONESIA).length() > 0
                && getString(AppCache.REMEMBER_ME_PASSOWRD_INDONESIA).length() > 0
                && getString(AppCache.REMEMBER_ME_COUNTRY_INDONESIA).length() > 0;
    }

    public static boolean isHaveCountry(){
        return  getString(AppCache.COUNTRY_PREF) != null && getString(AppCache.COUNTRY_PREF).length() > 0;
    }

    public static boolean isHaveMssServerErrorMessage(){
        return  getString(AppCache.MSS_SERVER_ERROR_MESSAGE_PREF) != null && getString(AppCache.MSS_SERVER_ERROR_MESSAGE_PREF).length() > 0;
    }

    /**
     * True for any non-empty string stored under MSS_SESSION_PREFERENCE; clearUserData removes it.
     */
    public static boolean isHaveSession() {return  getString(AppCache.MSS_SESSION_PREFERENCE) != null && getString(AppCache.MSS_SESSION_PREFERENCE).length() > 0;}

    public static boolean isHaveSocialProvider() {return  getString(AppCache.SOCIAL_OAUTH_PROVIDER) != null && getString(AppCache.SOCIAL_OAUTH_PROVIDER).length() > 0;}

    /**
     * True for any non-empty stored value. clearInitializedSdkValue resets it, but clearUserData
     * does not, so the flag survives a logout.
     */
    public static boolean isSdkInitialized() { return getString(AppCache.MSS_IS_INITIALIZED_SDK) != null && getString(AppCache.MSS_IS_INITIALIZED_SDK).length() > 0;}

    /**
     * All three keys are removed first and then only the non-empty arguments are written back, all
     * in one commit. A null or empty argument therefore clears the old value instead of keeping
     * it: saveUserData("bob", null, json) leaves no password stored.
     */
    public static void saveUserData(String username, String password, String member){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.USERNAME_NEW_PREF);
        editor.remove(AppCache.PASSWORD_PREF);
        editor.remove(AppCache.MEMBER_JSON_PREF);

        if(username != null && username.length() > 0) {
            editor.putString(AppCache.USERNAME_NEW_PREF, username);
        }
        if(password != null && password.length() > 0) {
            editor.putString(AppCache.PASSWORD_PREF, password);
        }
        if(member != null && member.length() > 0) {
            editor.putString(AppCache.MEMBER_JSON_PREF, member);
        }
        editor.commit();
    }

    /**
     * Same remove-then-put pattern as saveUserData, so an empty field clears that key and
     * isRememberMe turns false.
     */
    public static void saveRememberMeData(String username, String password, String country){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.REMEMBER_ME_USERNAME);
        editor.remove(AppCache.REMEMBER_ME_PASSWORD);
        editor.remove(AppCache.REMEMBER_ME_COUNTRY);

        if(username != null && username.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_USERNAME, username);
        }
        if(password != null && password.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_PASSWORD, password);
        }
        if(country != null && country.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_COUNTRY, country);
        }
        editor.commit();
    }

    /**
     * Same pattern on the Indonesia keys; the general remember-me keys are left untouched.
     */
    public static void saveIndRememberMeData(String username, String password, String country){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.REMEMBER_ME_USERNAME_INDONESIA);
        editor.remove(AppCache.REMEMBER_ME_PASSOWRD_INDONESIA);
        editor.remove(AppCache.REMEMBER_ME_COUNTRY_INDONESIA);

        if(username != null && username.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_USERNAME_INDONESIA, username);
        }
        if(password != null && password.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_PASSOWRD_INDONESIA, password);
        }
        if(country != null && country.length() > 0) {
            editor.putString(AppCache.REMEMBER_ME_COUNTRY_INDONESIA, country);
        }
        editor.commit();
    }

    /**
     * A null or empty argument removes the stored wallet JSON, which makes isHaveWalletInfo false.
     */
    public static void saveUserWalletData(String mssWallet){
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.remove(AppCache.MEMBER_MSS_WALLET_JSON_PREF);

        if(mssWallet != null && mssWallet.length() > 0) {
            editor.putString(AppCache.MEMBER_MSS_WALLET_JSON_PREF, mssWallet);
        }
        editor.commit();
    }

    /**
     * Replaces only the member JSON; the username and password written by saveUserData stay as
     * they are.
     */
    public static void updateMemberProfile(String member){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.MEMBER_JSON_PREF);

        if(member != null && member.length() > 0) {
            editor.putString(AppCache.MEMBER_JSON_PREF, member);
        }
        editor.commit();
    }

    /**
     * An empty or null country removes COUNTRY_PREF, making isHaveCountry false. This key is not
     * removed by clearUserData.
     */
    public static void updateSelectedCountry(String country) {
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.remove(AppCache.COUNTRY_PREF );

        if(country != null && country.length() > 0) {
            editor.putString(AppCache.COUNTRY_PREF, country);
        }
        editor.commit();
    }

    /**
     * Removes the login, token, wallet, session, recent-item and referral keys in one commit.
     * Remember-me data for both sets, the country, the SDK flag, categories, the server error
     * message and the banner sizes are kept.
     */
    public static void clearUserData(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.USERNAME_NEW_PREF);
        editor.remove(AppCache.PASSWORD_PREF);
        editor.remove(AppCache.MEMBER_JSON_PREF);
        editor.remove(AppCache.SERVER_TOKEN_PREF);
        editor.remove(AppCache.FCM_NOTIFICATION_TOKEN_PREF);
        editor.remove(AppCache.RECENTLY_VIEW_PREF);
        editor.remove(AppCache.RECENTLY_SEARCHES_PREF);
        editor.remove(AppCache.ACCESS_TOKEN_PREF);
        editor.remove(AppCache.DEVICE_ID_PREF);
        editor.remove(AppCache.MEMBER_MSS_WALLET_JSON_PREF);
        editor.remove(AppCache.WALLET_LOGIN_ID_PREF);
        editor.remove(AppCache.WALLET_ID_PREF);
        editor.remove(AppCache.AFFILIATE_CODE_PREF);
        editor.remove(AppCache.MSS_SESSION_PREFERENCE);
        editor.remove(AppCache.SOCIAL_OAUTH_PROVIDER);
        editor.remove(AppCache.REFRESH_TOKEN_PREF);
        editor.remove(AppCache.REFERRAL_ID_PREF);
        editor.remove(AppCache.AFFILIATE_ID_REF);
        editor.commit();
    }

    /**
     * After this call isSdkInitialized returns false until the key is written again.
     */
    public static void clearInitializedSdkValue(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.MSS_IS_INITIALIZED_SDK);
        editor.commit();
    }

    /**
     * Removes only recent searches; recently viewed items are removed only by clearUserData.
     */
    public static void clearRecentSearchesText(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.RECENTLY_SEARCHES_PREF);
        editor.commit();
    }

    public static void clearProductCategory(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.PRODUCT_CATEGORY_PREF);
        editor.commit();
    }

    /**
     * Makes isWalletLogin false while leaving the wallet ID and wallet JSON in place.
     */
    public static void clearWalletLoginID(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.WALLET_LOGIN_ID_PREF);
        editor.commit();
    }

    public static void clearWalletInfo(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.MEMBER_MSS_WALLET_JSON_PREF);
        editor.commit();
    }

    public static void clearWalletId() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.WALLET_ID_PREF);
        editor.commit();
    }

    /**
     * Clears only the general remember-me set; the Indonesia set needs clearIndRememberMe.
     */
    public static void clearRememberMe(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.REMEMBER_ME_USERNAME);
        editor.remove(AppCache.REMEMBER_ME_PASSWORD);
        editor.remove(AppCache.REMEMBER_ME_COUNTRY);
        editor.commit();
    }

    public static void clearIndRememberMe(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.REMEMBER_ME_USERNAME_INDONESIA);
        editor.remove(AppCache.REMEMBER_ME_PASSOWRD_INDONESIA);
        editor.remove(AppCache.REMEMBER_ME_COUNTRY_INDONESIA);
        editor.commit();
    }

    /**
     * Makes isHaveMssServerErrorMessage false. clearUserData keeps this key, so this is the only
     * shown method that removes it.
     */
    public static void clearMssServerErrorMessage() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(AppCache.MSS_SERVER_ERROR_MESSAGE_PREF);
        editor.commit();
    }
}
