/*
 * Gives the SDK layer a guarded view of the wallet core's per-user data and keeps the app key that
 * unlocks the stored core session. Most getters and setters first call isTopUpInProgress, which
 * passes when CoreSessionStore already holds a top-up request id or gains one after being restored
 * with the key from getAppKey; only then is the call forwarded to the core UserDataHandler
 * singleton, and core DAOs are wrapped in SDK value objects. When the check fails or the core
 * raises SSError, getters return false, 0 or null and setters do nothing. The app key lives in
 * memory and in shared preferences, RSA-encrypted under a key pair from StorageUtil.Keystore, and
 * the last udid and notification token read are cached for SessionManager's callbacks.
 */
package my.com.elnefen.SSMobileWalletSDK.inHouse.userdata;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.StorageUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.walletsupport.ProcessingException;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBillPaymentDetailVO;

/**
 * Serves both as the SDK-side facade and as the DeviceIdentityProvider that getInstance hands to
 * SessionManager, answering through shouldReplaceUDID and shouldReplaceNotificationToken.
 */
public class UserDataHandler implements SessionManager.DeviceIdentityProvider {
	
	// ================================================================================================
	// STATIC VARIABLE
	// ================================================================================================
	private static UserDataHandler instance;
	
	/**
	 * These three names locate the stored app key. setAppKey writes with them and
	 * getAppKey reads with them, so renaming any one leaves keys stored earlier
	 * unreadable.
	 */
	private static String keystoreAlias = "Soft Space SDK";
	private static String preferenceName = "KestorePreferenceName";
	private static String preferenceKey = "KestorePreferenceKey";
	
	// ================================================================================================
	// MEMBER VARIABLE
	// ================================================================================================
	private String cachedUdid = null;
	/**
	 * Returned by shouldReplaceNotificationToken. setNotificationToken sets it, and so does a successful
	 * getNotificationToken.
	 */
	private String cachedNotificationToken = null;
	
	/**
	 * Plain hex app key held in memory; while it is empty, getAppKey loads and decrypts it from
	 * preferences. No shown method clears it; it goes away only with the instance.
	 */
	private String appKey;
	
	// ================================================================================================
	// CONSTRUCTOR
	// ================================================================================================
    public UserDataHandler() {
		
		// To allow single instance
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	// ================================================================================================
	// PUBLIC METHOD
	// ================================================================================================
    private boolean isTopUpInProgress() {
    	
    	// Gate for most other methods; it yields false rather than throwing, since any exception,
    	// including the SSError getAppKey can raise, lands in the empty catch below.
    	boolean status = false;
    	
    	try {
    		String topUpRequestId = CoreSessionStore.getInstance().getTopUpRequestId();
    		
    		// A top-up id already in the store answers at once, without touching the app key or
    		// restoring.
    		if (!StringFormatUtil.isEmptyString(topUpRequestId)) {
    			status = true;
    		} else {
    			// Restore the session from the stored app key
    			if (!StringFormatUtil.isEmptyString(getAppKey())) {
    				// Runs only when a key exists; with no stored key, or one that fails to
    				// decrypt, the store is left as it was and the result stays false. Because
    				// nothing here remembers a failed attempt, every gated call repeats the
    				// restore while no top-up id is present.
    				CoreSessionStore.getInstance().restore(getAppKey());
    				
    				// The id is read again after restore, so a restore that yields no top-up id
    				// still returns false.
    				if (!StringFormatUtil.isEmptyString(CoreSessionStore.getInstance().getTopUpRequestId())) {
    					// Only the call's side effect matters here; the returned core instance is
    					// discarded before reporting true.
    					my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance();
    					status = true;
    				}
    			} 
    		}
    	} catch (Exception e) {

    	}

    	return status;
    }
    
    public static UserDataHandler getInstance() {
		
		if (instance == null) {
			// The constructor's assertion passes here because instance is still null at that
			// point; a direct new once instance is set fails it with a JUnit assertion error.
			instance = new UserDataHandler();
			// Registration happens only on creation, so SessionManager is pointed at whichever
			// instance getInstance created last.
			SessionManager.internalDelegate = instance;
		}
		
		return instance;
	}
    
    public static void resetInstance() {
    	
    	if ((SdkCore.getCoreLogger() != null) && (SdkCore.getCoreLogger().isDebugEnabled())) {
			SdkCore.getCoreLogger().verbose("====== SSMobileWalletSdkUserDataHandler - resetInstance ======");
		}
		
		// The next getInstance() builds a fresh instance and registers it again with SessionManager.
		// The cached key and ids are dropped with the old instance.
		instance = null;
	}
    
    public boolean hasFingerPrintSetting() {
    	
    	// Pattern shared by the gated getters below: the default is returned when the gate is
    	// closed or the core call raises SSError, so false here does not tell a real no from a
    	// failure.
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().hasFingerPrintSetting();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public boolean isPermissionAccessPrompted() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isPermissionAccessPrompted();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public boolean isFirstSpendingPrompted() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isFirstSpendingPrompted();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public boolean isPushReminderShown() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isPushReminderShown();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public int getPushReminderCount() {
		
    	// 0 doubles as the failure value, so a closed gate reads as a count of zero.
    	int status = 0;
    	
    	if (isTopUpInProgress()) {
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getPushReminderCount();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return status;
	}
    
    public boolean isLocationReminderShown() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isLocationReminderShown();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public int getLocationReminderCount() {
        
    	int status = 0;
    	
    	if (isTopUpInProgress()) {
    		
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getLocationReminderCount();
    		} catch (SSError e) {
    		    
    		} 
    	} 
    	
    	return status;
    }
    
    public int getCdcvmRetryCount() {
    	
    	// Same rule: a closed gate or SSError reads as zero retries.
    	int status = 0;
    	
    	if (isTopUpInProgress()) {
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getCdcvmRetryCount();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return status;
	}
    
    public void clearFingerPrintSetting() {
		
    	// With the gate closed nothing is cleared and the caller gets no signal; every setter in
    	// this class behaves this way except setAppKey, and except the caching step in
    	// setNotificationToken.
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().clearFingerPrintSetting();
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public boolean isHomeTutorialShown() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isHomeTutorialShown();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return status;
    }
    
    public boolean isTopUpSuccessTutorialShown() {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isTopUpSuccessTutorialShown();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return status;
    }
    
    @Override
    public String shouldReplaceUDID() {
        
    	if ((SdkCore.getCoreLogger() != null) && (SdkCore.getCoreLogger().isDebugEnabled())) {
			SdkCore.getCoreLogger().verbose("====== SSMobileWalletSdkUserDataHandler - shouldReplaceUDID :: " + cachedUdid);
		}
		
		// Value cached by the last successful getUdid. It is null until then, and a failing
		// getUdid leaves the previous value in place.
		return cachedUdid;
    }
    
    public void setPushReminderCount(int count) {
		
    	if (isTopUpInProgress()) {
    		try {
    			// count is forwarded as given; no range check is made here.
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setPushReminderCount(count);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public void setAppKey (String appKey) throws SSError {

    	// Setting the key already held does nothing. For a different key, getNotificationToken runs
    	// first so the notification token is cached from the current session before the key changes.
    	if (!StringFormatUtil.isEmptyString(this.appKey)) {
    		// Compared with equals, so only an identical string returns early; any other value,
    		// null included, goes on to replace the stored key.
    		if(this.appKey.equals(appKey)) {
    			return;
    		} else {
    			getNotificationToken();
    		}
    	}
    	try {
    		// Any pair already under the alias is removed and a new one created, so each key is
    		// encrypted under a fresh pair and the earlier preference value is overwritten below.
    		if(StorageUtil.Keystore.isValid(keystoreAlias))
    		{
    			StorageUtil.Keystore.remove(keystoreAlias);
    		}
    		// The boolean from create is not checked here, unlike in getAppKey.
    		StorageUtil.Keystore.create(SdkCore.getContext(), keystoreAlias);
    		PublicKey publicKey = StorageUtil.Keystore.getPublicKey(keystoreAlias);
    		// Store the app key encrypted with the keystore's public key, or as is when no key is available
    		String encodedKey = appKey;
    		// appKey must be a hex string, since it is hex-decoded before RSA encryption.
    		// getAppKey only decrypts, so a key stored unencrypted is served only from
    		// the in-memory field.
    		if(publicKey!=null)
    		{
    			// For example, a 32-character hex key decodes to 16 bytes, which are RSA-encrypted
    			// and Base64-encoded before storing.
    			encodedKey = Base64.encodeToString(CryptoUtil.RSA.encrypt(publicKey, HexUtil.decode(appKey)));
    		}
    		StorageUtil.SharedPreferences.setString(preferenceName, preferenceKey, encodedKey);
    		// The field changes only after the preference write returns; if any step above throws,
    		// the in-memory key stays as it was.
    		this.appKey=appKey;
    	} catch (Exception e) {
    		e.printStackTrace();
    		if ((SdkCore.getCoreLogger() != null) && (SdkCore.getCoreLogger().isErrorEnabled())) {
    			SdkCore.getCoreLogger().error("Error on getting AppKey! " + e.getMessage());
    		} 
    		
    		// Every failure, whatever its cause, is reported with the one unexpected-exception
    		// code.
    		throw new SSError("SSMobileWalletCoreErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_MOBILE_UNEXPECTED_EXCEPTION, null, null, null, null);
    	} 
	}
    
    public void setShouldUnblockCdcvm(boolean shouldUnblockCdcvm) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setShouldUnblockCdcvm(shouldUnblockCdcvm);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public boolean isAccountFeatureSupported(SSMobileWalletCoreEnumType.AccountFeatureType featureId) {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		// No try block here, so anything the core call throws reaches the caller instead of
    		// becoming false.
    		status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isAccountFeatureSupported(featureId);
    	}
    	
    	return status;
    }
    
    public boolean isTransactionFeatureSupported(SSMobileWalletCoreEnumType.TransactionFeatureType featureId) {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		// As in isAccountFeatureSupported, nothing is caught, so core exceptions propagate.
    		status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isTransactionFeatureSupported(featureId);
    	}
    	
    	return status;
    }
    
    @Override
    public String shouldReplaceNotificationToken() {
        
    	if ((SdkCore.getCoreLogger() != null) && (SdkCore.getCoreLogger().isDebugEnabled())) {
			SdkCore.getCoreLogger().verbose("====== SSMobileWalletSdkUserDataHandler - shouldReplaceNotificationToken :: " + cachedNotificationToken);
		}
		
		// Set by setNotificationToken even with the gate closed, and by getNotificationToken only
		// on success.
		return cachedNotificationToken;
    }
    
    public void setCdcvmRetryCount(int retryCount) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setCdcvmRetryCount(retryCount);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public void setNotificationToken(String notificationToken) {
		
		// Cached before the gate check, so shouldReplaceNotificationToken returns it even when the core is
		// not updated.
		cachedNotificationToken = notificationToken;
		
		if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setNotificationToken(notificationToken);
    		} catch (SSError e) {
    			
    		}
    	} 
		
	}
    
    public void setShowSuperksNotification(boolean shouldShow) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setShowSuperksNotification(shouldShow);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public void setLocationReminderCount(int count) {
		
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setLocationReminderCount(count);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public void setFingerPrintEnabled(boolean enabled) {
		
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setFingerPrintEnabled(enabled);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public boolean checkSecretKey(String data) {
        
    	boolean status = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// data is passed straight to the core check; false covers a failed check, a closed
    			// gate and an SSError alike.
    			status = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().checkSecretKey(data);
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return status;
    }
    
    public void setSuperksId(String superksId) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setSuperksId(superksId);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public void setPermissionAccessPrompted(boolean flag) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setPermissionAccessPrompted(flag);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public String getAppKey() throws SSError {
    	// Only an empty field triggers the stored read, so after one successful decode later calls
    	// return the cached value without touching the keystore.
    	if(StringFormatUtil.isEmptyString(appKey)) {
    		try {
    			String encodedKey = StorageUtil.SharedPreferences.getString(preferenceName, preferenceKey);
    			// With nothing stored, the field is returned unchanged, possibly null.
    			if(!StringFormatUtil.isEmptyString(encodedKey)) {
    				// If the alias is missing it is created, and a true result from create is
    				// turned into ProcessingException, which the catch below reports as SSError.
    				if (!StorageUtil.Keystore.isValid(keystoreAlias)) {
    					if (StorageUtil.Keystore.create(SdkCore.getContext(), keystoreAlias)) {
    						throw new ProcessingException();
    					}
    				}
    				PrivateKey privateKey = StorageUtil.Keystore.getPrivateKey(keystoreAlias);

    				// With no private key the field stays empty and is returned as is, without an
    				// error.
    				if(privateKey != null) {
    					byte[] decryptKey = CryptoUtil.RSA.decrypt(privateKey, Base64.decode(encodedKey));
    					// Hex-encoded back, mirroring the hex decode in setAppKey.
    					appKey = HexUtil.encodeToString(decryptKey);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			if ((SdkCore.getCoreLogger() != null) && (SdkCore.getCoreLogger().isErrorEnabled())) {
    				SdkCore.getCoreLogger().error("Error on getting udk! " + e.getMessage());
    			}
    			// Read failures reach the caller as SSError; isTopUpInProgress catches this and
    			// treats it as false.
    			throw new SSError("SSMobileWalletCoreErrorDomain", SSErrorType.SSErrorTypeApplication, SSMobileWalletSdkConstant.SSMOBILEWALLETSDK_ERROR_CODE_MOBILE_UNEXPECTED_EXCEPTION, null, null, null, null);
    		}
    	}
    	return appKey;
    }
    
    public void setFirstSpendingPrompted(boolean firstSpendingPrompted) {

    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setFirstSpendingPrompted(firstSpendingPrompted);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public String getUdid() {
        
		// Unlike the other getters this one has an ungated branch: without a top-up id it reads
		// the udid straight from CoreSessionStore and caches that value.
		if (isTopUpInProgress()) {
			try {
				cachedUdid = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getUdid();
			} catch (SSError e) {
		    	return null;
			}
		} else {
			cachedUdid = CoreSessionStore.getInstance().getUdid();
		}
		
    	return cachedUdid; 
    }
    
    public void setPushReminderShown(boolean pushReminderShown) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setPushReminderShown(pushReminderShown);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public String getNotificationToken() {
       
    	// A closed gate and an SSError both return null and leave cachedNotificationToken as it
    	// was, so shouldReplaceNotificationToken keeps serving the older value; setAppKey calls
    	// this before switching keys.
    	if (isTopUpInProgress()) {
			try {
				cachedNotificationToken = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getNotificationToken();
			} catch (SSError e) {
				return null;
			}
		} else {
			return null;
		}
		
    	return cachedNotificationToken;
    }
    
    public void setLocationReminderShown(boolean locationReminderShown) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setLocationReminderShown(locationReminderShown);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }

    public String getWalletId() {

    	// null when the gate is closed or the core raises SSError.
    	String walletId = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			walletId = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getWalletId();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return walletId;
    }
    
    public void setHomeTutorialShown(boolean homeTutorialShown) {

    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setHomeTutorialShown(homeTutorialShown);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
	}
    
    public String getLoginId() {
        
    	String loginId = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			loginId = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getLoginId();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return loginId;
    }
    
    public void setTopUpSuccessTutorialShown(boolean topUpSuccessTutorialShown) {
    	
    	if (isTopUpInProgress()) {
    		try {
    			my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().setTopUpSuccessTutorialShown(topUpSuccessTutorialShown);
    		} catch (SSError e) {
    			
    		}
    	} 
    	
    }
    
    public int getLoginIdType() {
        
    	// 0 is returned whenever the gate is closed or the core fails, so callers see it for both
    	// cases.
    	int loginIdType = 0;
    	
    	if (isTopUpInProgress()) {
    		try {
    			loginIdType = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getLoginIdType();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return loginIdType;
    }
    
    public boolean isLoggedIn() {
        
    	// false here can also mean the gate is closed or the core failed, not only that no user is
    	// logged in.
    	boolean isLoggedIn = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			isLoggedIn = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isLoggedIn();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return isLoggedIn;
    }
    
    public SSUserProfileVO getUserProfile() {

    	SSUserProfileVO uProfile = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// The core profile is fetched twice, once for the null test and once to wrap; a
    			// null profile gives null, not an empty value object.
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getUserProfile() != null) {
    				uProfile = new SSUserProfileVO(my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getUserProfile());
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return uProfile;
	}
    
    public boolean hasCdcvm() {
        
    	boolean hasCdcvm = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			hasCdcvm = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().hasCdcvm();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return hasCdcvm;
    }
    
    public boolean isCdcvmBlocked() {

    	boolean cdcvmBlocked = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			cdcvmBlocked = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isCdcvmBlocked();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return cdcvmBlocked;
    }
    
    public List<SSWalletCardVO> getCardList() {
        
    	// Stays null when the gate is closed, the core list is null, or SSError comes before the
    	// list is made; an empty core list gives an empty list.
    	List <SSWalletCardVO> innerCards = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getCardList() != null) {
    				innerCards = new ArrayList <SSWalletCardVO>();
    				// The core list is fetched again for the loop, and each DAO is wrapped in a
    				// new SSWalletCardVO in iteration order; an SSError raised after innerCards is
    				// assigned leaves that list, possibly partly filled, as the result.
    				for (WalletCardDAO card : my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getCardList()) {
    					innerCards.add(new SSWalletCardVO(card));
    				}
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return innerCards;
    }

    public List<SSWalletCardVO> getFavouriteCardList() {

    	List <SSWalletCardVO> innerCards = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// Same null and empty handling as getCardList.
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getFavouriteCardList() != null) {
    				innerCards = new ArrayList <SSWalletCardVO>();
    				for (WalletCardDAO card : my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getFavouriteCardList()) {
    					innerCards.add(new SSWalletCardVO(card));
    				}
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return innerCards;
    }
    
    public boolean isWebCdcvmBlocked() {
        
    	boolean cdcvmBlocked = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			cdcvmBlocked = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isWebCdcvmBlocked();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return cdcvmBlocked;
    }
    
    public List<SSBillPaymentDetailVO> getBillPayments() {

    	List <SSBillPaymentDetailVO> innerPayments = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// Same null and empty handling as getCardList.
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getBillPayments() != null) {
    				// Each BillPaymentDetailDAO becomes a new SSBillPaymentDetailVO in the order
    				// the core returns them.
    				innerPayments = new ArrayList <SSBillPaymentDetailVO>();
    				for (BillPaymentDetailDAO billPayment : my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getBillPayments()) {
    					innerPayments.add(new SSBillPaymentDetailVO(billPayment));
    				}
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return innerPayments;
	}
    
    public String getPartnerCode() {
        
    	String partnerCode = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			partnerCode = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getPartnerCode();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return partnerCode;
    }

    public List<SSBillPaymentDetailVO> getFavouriteBillPayments() {

    	List <SSBillPaymentDetailVO> innerPayments = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// Same null and empty handling as getCardList.
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getFavouriteBillPayments() != null) {
    				innerPayments = new ArrayList <SSBillPaymentDetailVO>();
    				for (BillPaymentDetailDAO billPayment : my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getFavouriteBillPayments()) {
    					innerPayments.add(new SSBillPaymentDetailVO(billPayment));
    				}
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return innerPayments;
	}

    public String getSuperksUrl() {
    	
    	// null when the gate is closed or the core raises SSError.
    	String superksUrl = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			superksUrl = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getSuperksUrl();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return superksUrl;
	}

    public List<SSUserProfileVO> getSupplementaryCards() {

    	List<SSUserProfileVO> innerUserProfiles = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			// Same null and empty handling as getCardList.
    			if (my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getSupplementaryCards() != null) {
    				// Supplementary entries are UserProfileDAOs, so they are wrapped in the same
    				// SSUserProfileVO type that getUserProfile returns.
    				innerUserProfiles = new ArrayList<SSUserProfileVO>();
    				for (UserProfileDAO supplementCard : my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getSupplementaryCards()) {
    					innerUserProfiles.add(new SSUserProfileVO(supplementCard));
    				}
    			}
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return innerUserProfiles;
	}

    public String getSuperksResponseUrl() {

    	// Like getSuperksUrl, null covers both a closed gate and a core error.
    	String superksResponseUrl = null;
		
    	if (isTopUpInProgress()) {
    		try {
    			superksResponseUrl = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getSuperksResponseUrl();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return superksResponseUrl;
    }
    
    public String getPartnerId() {
		        
    	// null when the gate is closed or the core raises SSError.
    	String partnerId = null;
    	
    	if (isTopUpInProgress()) {
    		try {
    			partnerId = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().getPartnerId();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return partnerId;
    }

    public boolean isShowSuperksNotification() {
        
    	// Reads the flag that setShowSuperksNotification writes, and only while the gate is open.
    	boolean isShowSuperksNotification = false;
    	
    	if (isTopUpInProgress()) {
    		try {
    			isShowSuperksNotification = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isShowSuperksNotification();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return isShowSuperksNotification;
	}
    
    public boolean isFingerPrintEnabled() {

    	// This getter and setFingerPrintEnabled both act only while the gate is open, so a value
    	// set while it was closed was never passed to the core.
    	boolean fpEnabled = false;
    	
    	if (isTopUpInProgress()) {
    		try {
	    		fpEnabled = my.com.elnefen.SSMobileWalletCore.common.UserDataHandler.getInstance().isFingerPrintEnabled();
    		} catch (SSError e) {
    		    
    		}
    	} 
    	
    	return fpEnabled;
    }
}
