package my.com.elnefen.SSMobileWalletCore.common.internal;

import java.util.List;
import java.util.UUID;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.ParameterDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;

/**
 * The user data handler of the running session. Besides the stored user data it keeps the values
 * every request reads: nonce, token and session of the server exchange (in memory only, so a new
 * process starts with a fresh init), and the secure key of the logged-in wallet. They belong to the
 * process, not to the instance that each performInit resets, so that init of a logged-in wallet
 * refreshes its session.
 */
public final class SessionManager extends UserDataHandler
{
	/**
	 * Supplies the device identity when set; otherwise the udid is generated once and stored.
	 */
	public interface DeviceIdentityProvider
	{
		String shouldReplaceUDID();
		String shouldReplaceNotificationToken();
	}

	public static DeviceIdentityProvider internalDelegate = null;

	private static SessionManager instance = null;

	private static String nonce = null;
	private static String token = null;
	private static String session = null;
	private static String secureKey = null;

	private SessionManager()
	{
		super();
	}

	public static synchronized SessionManager getInstance()
	{
		if (instance == null)
		{
			instance = new SessionManager();
		}
		return instance;
	}

	public static synchronized void resetInstance()
	{
		instance = null;
	}

	@Override
	public String getUdid() throws SSError
	{
		if (internalDelegate != null && !StringFormatUtil.isEmptyString(internalDelegate.shouldReplaceUDID()))
		{
			return internalDelegate.shouldReplaceUDID();
		}

		String udid = super.getUdid();
		if (StringFormatUtil.isEmptyString(udid))
		{
			udid = UUID.randomUUID().toString().toUpperCase();
			setUdid(udid);
		}
		return udid;
	}

	/**
	 * True when the stored CDCVM equals the encoded PIN.
	 */
	@Override
	public boolean checkSecretKey(String data) throws SSError
	{
		String cdcvm = getCdcvm();
		return !StringFormatUtil.isEmptyString(data) && !StringFormatUtil.isEmptyString(cdcvm)
			&& cdcvm.equals(CoreSessionStore.getInstance().encode(data));
	}

	/**
	 * The secure key is the wallet id of the session (AccountService.saveUserSession), kept as the
	 * user's wallet id too.
	 */
	@Override
	public void setSecureKey(String secureKey) throws SSError
	{
		this.secureKey = secureKey;
		setWalletId(secureKey);
	}

	public String getSecureKey()
	{
		return secureKey;
	}

	/**
	 * The stored CDCVM, which the background CDCVM sync sends.
	 */
	public String getCdcvmPinHash() throws SSError
	{
		return getCdcvm();
	}

	public String getNonce()
	{
		return nonce;
	}

	public void setNonce(String nonce)
	{
		this.nonce = nonce;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getSession()
	{
		return session;
	}

	public void setSession(String session)
	{
		this.session = session;
	}

	/**
	 * A new init starts without the nonce, token and session of the previous one.
	 */
	public void setSessionInitialized(boolean initialized)
	{
		if (!initialized)
		{
			this.nonce = null;
			this.token = null;
			this.session = null;
		}
	}

	/**
	 * A session can be refreshed as long as its token is known.
	 */
	public boolean isSessionRecoverable()
	{
		return !StringFormatUtil.isEmptyString(token);
	}

	/**
	 * The application key given at init, which the payload of an init request is encrypted under.
	 */
	public String getAppKey()
	{
		return CoreSessionStore.getInstance().getAppKey();
	}

	public void setWithdrawalBankList(List<ParameterDAO> withdrawalBankList) throws SSError
	{
		setWithdrawalBanks(withdrawalBankList);
	}

	public void setTopUpMethodList(List<ParameterDAO> topUpMethodList) throws SSError
	{
		setTopUpMethods(topUpMethodList);
	}

	public void setParameterList(List<ParameterDAO> parameterList) throws SSError
	{
		applyParameters(parameterList);
	}

	public void setBillPaymentList(List<BillPaymentDetailDAO> billPaymentList) throws SSError
	{
		setBillPayments(billPaymentList);
	}

	public void setSupplementaryProfileList(List<UserProfileDAO> supplementaryProfileList) throws SSError
	{
		setSupplementaryCards(supplementaryProfileList);
	}

	public void setUserSessionCreated(boolean userSessionCreated) throws SSError
	{
		setLoggedIn(userSessionCreated);
	}
}
