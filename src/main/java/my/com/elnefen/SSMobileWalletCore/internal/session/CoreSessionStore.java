package my.com.elnefen.SSMobileWalletCore.internal.session;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.StorageUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;
import my.com.elnefen.SSMobileUtilEngine.security.HashUtil;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.service.dao.OtpDAO;
import my.com.elnefen.SSMobileWalletCore.walletsupport.ProcessingException;
import my.com.elnefen.SSMobileWalletCore.walletsupport.WalletException;

/**
 * Secrets of the session: the application key given at init, the key the user data is stored
 * under, and the encryption and hashing of PIN, password and OTP before they are sent.
 * <p>
 * Password, PIN and OTP key are AES encrypted (CryptoUtil.AES, Base64 of IV and cipher text) under
 * the SHA-256 of the current session token, so only the server that issued the token reads them.
 * PIN hash and stored CDCVM are the Base64 SHA-256 of the PIN.
 */
public final class CoreSessionStore
{
	private static final String STORAGE_FILE = "SSMOBILEWALLETCORE_SESSION";
	private static final String STORAGE_KEY_USER_DATA = "KEY_SESSION_USER_DATA_KEY";

	private static CoreSessionStore instance = null;

	private String appKey = null;
	private String userDataKey = null;

	private CoreSessionStore()
	{
	}

	public static synchronized CoreSessionStore getInstance()
	{
		if (instance == null)
		{
			instance = new CoreSessionStore();
		}
		return instance;
	}

	public static synchronized void resetInstance()
	{
		instance = null;
	}

	/**
	 * The application key the following init is made under.
	 */
	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public String getAppKey()
	{
		return appKey;
	}

	/**
	 * Takes up the session again under a stored application key.
	 */
	public void restore(String appKey)
	{
		setAppKey(appKey);
	}

	/**
	 * Null when the user data cannot be read.
	 */
	public String getUdid()
	{
		try
		{
			return SessionManager.getInstance().getUdid();
		}
		catch (SSError e)
		{
			return null;
		}
	}

	/**
	 * Null when none is pending or the user data cannot be read.
	 */
	public String getTopUpRequestId()
	{
		try
		{
			return SessionManager.getInstance().getTopUpRequestId();
		}
		catch (SSError e)
		{
			return null;
		}
	}

	/**
	 * A random 256-bit key (Base64), created on first use and kept for the application.
	 */
	public synchronized String getUserDataKey() throws WalletException, ProcessingException
	{
		if (StringFormatUtil.isEmptyString(userDataKey))
		{
			if (SdkCore.getContext() == null)
			{
				throw new WalletException();
			}
			try
			{
				String key = StorageUtil.SharedPreferences.getString(STORAGE_FILE, STORAGE_KEY_USER_DATA);
				if (StringFormatUtil.isEmptyString(key))
				{
					byte[] keyBytes = new byte[32];
					new SecureRandom().nextBytes(keyBytes);
					key = Base64.encodeToString(keyBytes);
					StorageUtil.SharedPreferences.setString(STORAGE_FILE, STORAGE_KEY_USER_DATA, key);
				}
				userDataKey = key;
			}
			catch (Exception e)
			{
				throw new ProcessingException("User data key not available", e);
			}
		}
		return userDataKey;
	}

	public String hashPin(String pin)
	{
		if (pin == null)
		{
			return null;
		}
		return Base64.encodeToString(HashUtil.sha256(pin.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The form a CDCVM is stored and compared in.
	 */
	public String encode(String value)
	{
		return hashPin(value);
	}

	public String encryptPin(String pinHash) throws SSError
	{
		return encryptForSession(pinHash);
	}

	public String encryptPassword(String password) throws SSError
	{
		return encryptForSession(password);
	}

	/**
	 * The OTP reference and value ("pacNo|value"), encrypted as a password is.
	 */
	public String createOtpSecKey(OtpDAO otp) throws SSError
	{
		if (otp == null)
		{
			return null;
		}
		return encryptForSession(otp.getOtpPacNo() + "|" + otp.getOtpValue());
	}

	/**
	 * Bound to the device and wallet: the PIN hash of udid and wallet id.
	 */
	public String getBiometricHash() throws SSError
	{
		return hashPin(SessionManager.getInstance().getUdid() + SessionManager.getInstance().getWalletId());
	}

	/**
	 * Base64 HMAC-SHA256 of the timestamp under the biometric hash.
	 */
	public String signTimestamp(String timestamp) throws SSError
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(getBiometricHash().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(timestamp.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new SSError("SSMobileWalletCoreErrorDomain", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
		}
	}

	private String encryptForSession(String value) throws SSError
	{
		if (value == null)
		{
			return null;
		}
		String token = SessionManager.getInstance().getToken();
		String key = Base64.encodeToString(HashUtil.sha256((token == null ? "" : token).getBytes(StandardCharsets.UTF_8)));
		String encrypted = CryptoUtil.AES.encrypt(key, value, CryptoUtil.EncodingMode.EncodingModeBase64KeyBase64Data);
		if (encrypted == null)
		{
			throw new SSError("SSMobileWalletCoreErrorDomain", SSErrorType.SSErrorTypeApplication, "9994", null, null, null, null);
		}
		return encrypted;
	}
}
