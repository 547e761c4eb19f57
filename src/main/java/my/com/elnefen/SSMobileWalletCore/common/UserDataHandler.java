/*
 * Keeps one user's wallet data and settings in fields that are filled lazily from
 * StorageUtil.SharedPreferences. The data sits under four storage groups: SSMOBILEWALLETCORE_USER,
 * SSMOBILEWALLETCORE_USER_SETTING, SSMOBILEWALLETCORE_APP_SETTING and
 * SSMOBILEWALLETCORE_TRX_REQUEST_ID. Most getters return the cached field, reading storage first
 * when it is null or empty, and most setters write storage and the field together. Each storage
 * call passes the key from getStorageKey, which asks CoreSessionStore for it, so these accessors
 * throw SSError when the session cannot supply it. The shared instance comes from SessionManager
 * through getInstance. applyParameters turns a server parameter list into stored limits, URLs,
 * lists and feature flags, and clearUserData wipes the user and user-setting groups along with the
 * matching fields.
 */
package my.com.elnefen.SSMobileWalletCore.common;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.StorageUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.AccountFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType.TransactionFeatureType;
import my.com.elnefen.SSMobileWalletCore.common.internal.SdkCore;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletCore.service.dao.AccountFeatureSupportedDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.BillPaymentDetailDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.ParameterDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.TransactionFeatureSupportedDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.UserProfileDAO;
import my.com.elnefen.SSMobileWalletCore.service.dao.WalletCardDAO;
import my.com.elnefen.SSMobileWalletCore.internal.session.CoreSessionStore;
import my.com.elnefen.SSMobileWalletCore.walletsupport.ProcessingException;
import my.com.elnefen.SSMobileWalletCore.walletsupport.WalletException;

/**
 * User data handler
 * 
 */
public class UserDataHandler
{
	/**
	 * Holds the value last returned by getInstance. The constructor asserts that it is null, and
	 * resetInstance sets it back to null, which allows a new instance to be built.
	 */
	private static UserDataHandler instance = null;

	/**
	 * Cached identity values. Null or empty means the matching getter reads storage again on its
	 * next call.
	 */
	private String udid = null;
	private String dmk = null;
	private String notificationToken = null;
	private String walletId = null;
	private String loginId = null;
	private String loginIdType = null;
	private String cdcvm = null;
	private String loggedIn = null;

	/**
	 * Cached profile and list data. Null means not loaded yet, and the list getters leave it null
	 * when storage returns nothing, so they keep retrying the read.
	 */
	private UserProfileDAO userProfile = null;
	private List<WalletCardDAO> cardList = null;
	private List<WalletCardDAO> favouriteCardList = null;
	private List<ParameterDAO> withdrawalBanks = null;
	private List<ParameterDAO> topUpMethods = null;
	private List<BillPaymentDetailDAO> billPayments = null;
	private List<BillPaymentDetailDAO> favouriteBillPayments = null;
	private List<UserProfileDAO> supplementaryCards = null;

	/**
	 * Flags and counters are kept as the exact strings written to storage, such as "true" or "3",
	 * and are parsed on each read. Null or empty forces a storage read.
	 */
	private String fingerPrintEnabled = null;
	private String permissionAccessPrompted = null;
	private String firstSpendingPrompted = null;
	private String homeTutorialShown = null;
	private String topUpSuccessTutorialShown = null;
	private String cdcvmRetryCount = null;
	private String pushReminderShown = null;
	private String pushReminderCount = null;
	private String locationReminderShown = null;
	private String locationReminderCount = null;
	private String topUpInProgress = null;
	private String spendingInProgress = null;
	private String bindCardInProgress = null;
	private String appUniqueName = null;
	private String defaultLocale = null;
	private String webCdcvmBlocked = null;
	private String shouldUnblockCdcvm = null;
	private String showSuperksNotification = null;

	/**
	 * Parameter values written by applyParameters and read lazily like the other fields. The two
	 * feature fields hold the flag objects built from the pipe-separated id lists.
	 */
	private String transactionTimeout = null;
	private List<String> currencyTypes = null;
	private List<String> countryCodes = null;
	private String withdrawalMinAmount = null;
	private String emoneyMaxAmount = null;
	private String topUpMinAmount = null;
	private String topUpResponseUrl = null;
	private String topUpCancelUrl = null;
	private String topUpProcessUrl = null;
	private String cdcvmSynced = null;
	private String refereeRewardAmount = null;
	private String referrerRewardAmount = null;
	private String superksResponseUrl = null;
	private String partnerCode = null;
	private String superksUrl = null;
	private String partnerId = null;
	private TransactionFeatureSupportedDAO transactionFeatures = null;
	private AccountFeatureSupportedDAO accountFeatures = null;

	/**
	 * The assertion throws a junit AssertionFailedError when the static field is already set. That
	 * is the case after getInstance has run and until resetInstance clears it.
	 */
	public UserDataHandler()
	{
		Assert.assertTrue("Duplication of singleton instance", instance == null);
	}

	/**
	 * Builds a new TransactionFeatureSupportedDAO from a pipe-separated list of numeric feature
	 * ids and stores it. The object starts fresh, so a flag set by an earlier call is not carried
	 * over when its id is missing now.
	 */
	private void applyTransactionFeatures(String transactionFeatures) throws SSError
	{
		TransactionFeatureSupportedDAO dao = new TransactionFeatureSupportedDAO();

		// A null or empty string skips parsing, and an object with no flags set by this call is
		// still saved below.
		if (!StringFormatUtil.isEmptyString(transactionFeatures))
		{
			// The pipe is escaped because split takes a regular expression. For example, "5|12"
			// gives two entries, and each goes through fromId and may set one flag.
			String[] features = transactionFeatures.split("\\|");
			for (String feature : features)
			{
				// An entry that is not a whole number makes Integer.parseInt throw
				// NumberFormatException. That exception is not an SSError and passes straight out
				// to the caller of applyParameters.
				TransactionFeatureType type = TransactionFeatureType.fromId(Integer.parseInt(feature));
				switch (type)
				{
				case TransactionFeatureTypeBillPayment:
				{
					dao.setBillPaymentSupported(true);
					break;
				}
				case TransactionFeatureTypeBindCard:
				{
					dao.setBindCardSupported(true);
					break;
				}
				case TransactionFeatureTypeEcommerce:
				{
					dao.setEcommerceSupported(true);
					break;
				}
				case TransactionFeatureTypeP2P:
				{
					dao.setP2PSupported(true);
					break;
				}
				case TransactionFeatureTypeRewardPoints:
				{
					dao.setRewardPointsSupported(true);
					break;
				}
				case TransactionFeatureTypeSpendingInAppPurchase:
				{
					dao.setSpendingInAppPurchaseSupported(true);
					break;
				}
				case TransactionFeatureTypeSpendingPassthrough:
				{
					dao.setSpendingPassthroughSupported(true);
					break;
				}
				case TransactionFeatureTypeSpendingQRCustomerPresented:
				{
					dao.setSpendingQRCustomerPresentedSupported(true);
					break;
				}
				case TransactionFeatureTypeSpendingQRMerchantPresented:
				{
					dao.setSpendingQRMerchantPresentedSupported(true);
					break;
				}
				case TransactionFeatureTypeTopUpIPay88:
				{
					dao.setTopUpIPay88Supported(true);
					break;
				}
				case TransactionFeatureTypeTopUpNetpay:
				{
					dao.setTopUpNetpaySupported(true);
					break;
				}
				case TransactionFeatureTypeTopUpPhysicalCard:
				{
					dao.setTopUpPhysicalCardSupported(true);
					break;
				}
				case TransactionFeatureTypeWithdrawal:
				{
					dao.setWithdrawalSupported(true);
					break;
				}
				// Ids whose type has no case here are ignored, and no flag is set for them.
				default:
					break;
				}
			}
		}

		// The result goes to the SessionManager instance, which is not necessarily this object,
		// and setTransactionFeatures persists it before caching it.
		getInstance().setTransactionFeatures(dao);
	}

	/**
	 * Does the same as applyTransactionFeatures for account feature ids. It starts from an empty
	 * AccountFeatureSupportedDAO, sets one flag per recognised id, and saves the result even when
	 * the input is empty.
	 */
	private void applyAccountFeatures(String accountFeatures) throws SSError
	{
		AccountFeatureSupportedDAO dao = new AccountFeatureSupportedDAO();

		if (!StringFormatUtil.isEmptyString(accountFeatures))
		{
			// The pipe is escaped for the regular expression; "3" yields a single entry.
			String[] features = accountFeatures.split("\\|");
			for (String feature : features)
			{
				// A non-numeric entry throws NumberFormatException from parseInt before any lookup
				// takes place.
				AccountFeatureType type = AccountFeatureType.fromId(Integer.parseInt(feature));
				switch (type)
				{
				case AccountFeatureTypeReferralProgram:
				{
					dao.setReferralProgramSupported(true);
					break;
				}
				case AccountFeatureTypeSuperks:
				{
					dao.setSuperksSupported(true);
					break;
				}
				case AccountFeatureTypeTypePremiumAccount:
				{
					dao.setPremiumAccountSupported(true);
					break;
				}
				default:
					break;
				}
			}
		}

		// The object is persisted through the shared instance, so a later getAccountFeatures there
		// returns it from cache.
		getInstance().setAccountFeatures(dao);
	}

	/**
	 * Reassigns the static field from SessionManager on every call, so after resetInstance
	 * it picks up the new instance.
	 */
	public static UserDataHandler getInstance()
	{
		instance = SessionManager.getInstance();
		return instance;
	}

	/**
	 * Only calls resetInstance.
	 */
	public static void clearInstance()
	{
		resetInstance();
	}

	/**
	 * Calls the two tutorial getters only so that their fields are filled from
	 * SSMOBILEWALLETCORE_APP_SETTING. Their return values are discarded. A storage-key failure is
	 * swallowed and leaves the fields as they were.
	 */
	private void loadTutorialFlags()
	{
		try
		{
			isHomeTutorialShown();
			isTopUpSuccessTutorialShown();
		}
		catch (SSError e)
		{}
	}

	/**
	 * Resets SessionManager first and CoreSessionStore second, then clears the static field. The
	 * next getInstance fetches whatever SessionManager now returns, and a new constructor call
	 * passes its assertion.
	 */
	public static void resetInstance()
	{
		// The verbose line is written only when a core logger exists and has debug enabled.
		if (SdkCore.getCoreLogger() != null && SdkCore.getCoreLogger().isDebugEnabled())
		{
			SdkCore.getCoreLogger().verbose("====== SSMobileWalletCoreUserDataHandler - resetInstance ======");
		}
		SessionManager.resetInstance();
		CoreSessionStore.resetInstance();
		instance = null;
	}


	/**
	 * Boolean.valueOf gives true only for the string "true", ignoring case. A missing or any other
	 * stored value reads as false.
	 */
	public boolean isShouldUnblockCdcvm() throws SSError
	{
		if (StringFormatUtil.isEmptyString(shouldUnblockCdcvm))
		{
			shouldUnblockCdcvm = StorageUtil.SharedPreferences.getString(
				"SSMOBILEWALLETCORE_USER", "KEY_USER_SHOULD_UNBLOCK_CDCVM", getStorageKey());
		}
		return Boolean.valueOf(shouldUnblockCdcvm);
	}

	/**
	 * Compares the given id with the stored login id, ignoring case. An empty argument gives
	 * false, and an SSError from reading storage is caught and also gives false.
	 */
	public boolean isLoginId(String loginId)
	{
		boolean ret = false;

		try
		{
			if (!StringFormatUtil.isEmptyString(loginId) && loginId.equalsIgnoreCase(getLoginId()))
			{
				ret = true;
			}
		}
		catch (SSError e)
		{

		}

		return ret;
	}

	/**
	 * Only forwards to the SessionManager instance. isWalletIdVerified later reads the key back
	 * from the same place.
	 */
	public void setSecureKey(String secureKey) throws SSError
	{
		SessionManager.getInstance().setSecureKey(secureKey);
	}

	public boolean isShowSuperksNotification() throws SSError
	{
		if (StringFormatUtil.isEmptyString(showSuperksNotification))
		{
			showSuperksNotification = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_SHOULD_SHOW_SUPERKS_NOTIFICATION", getStorageKey());
		}
		return Boolean.valueOf(showSuperksNotification);
	}

	/**
	 * Reads the locale from the user-setting group when the cache is empty.
	 */
	public String getDefaultLocale()
		throws SSError
	{
		if (StringFormatUtil.isEmptyString(defaultLocale))
		{
			defaultLocale = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_DEFAULT_LOCALE", getStorageKey());
		}

		// The "en" fallback is returned but never stored, so an unset locale causes a storage read
		// on every call.
		return StringFormatUtil.isEmptyString(defaultLocale) ? "en" : defaultLocale;
	}

	/**
	 * Removes cards whose id matches ignoring case from the cached list and writes the list back.
	 * The list is the live cached object, so the in-memory copy changes even if the write then
	 * throws.
	 */
	public void removeCard(String cardId) throws SSError
	{
		List<WalletCardDAO> list = getCardList();

		if (cardId != null)
		{
			if ((list != null) && (list.size() > 0))
			{
				for (int i = 0; i < list.size(); i++)
				{
					if (cardId.equalsIgnoreCase(list.get(i).getCardId()))
					{
						list.remove(i);
					}
				}
			}

			// The write runs whenever cardId is non-null, even when nothing matched or the list is
			// null.
			setCardList(list);
		}
	}

	/**
	 * Returns the first card in the cached or loaded list whose id matches ignoring case. It
	 * returns null when no list is stored, cardId is empty, or nothing matches.
	 */
	public WalletCardDAO getCard(String cardId) throws SSError
	{
		List<WalletCardDAO> cards = getCardList();

		if ((cards != null) && (!StringFormatUtil.isEmptyString(cardId)))
		{
			for (WalletCardDAO card : cards)
			{
				if (card.getCardId().equalsIgnoreCase(cardId))
				{
					return card;
				}
			}
		}

		return null;
	}

	/**
	 * Reports whether any fingerprint setting is stored at all. A stored "false" still counts,
	 * unlike isFingerPrintEnabled, which needs the value "true".
	 */
	public boolean hasFingerPrintSetting() throws SSError
	{
		if (StringFormatUtil.isEmptyString(fingerPrintEnabled))
		{
			fingerPrintEnabled = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_ENABLE_FINGER_PRINT", getStorageKey());
		}
		return !StringFormatUtil.isEmptyString(fingerPrintEnabled);
	}

	/**
	 * This uses the same cache and storage key as hasFingerPrintSetting. After
	 * clearFingerPrintSetting, both report false.
	 */
	public boolean isFingerPrintEnabled() throws SSError
	{
		if (StringFormatUtil.isEmptyString(fingerPrintEnabled))
		{
			fingerPrintEnabled = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_ENABLE_FINGER_PRINT", getStorageKey());
		}
		return Boolean.valueOf(fingerPrintEnabled);
	}
	
	/**
	 * Forwards the check to the SessionManager instance, and the result comes from there
	 * unchanged.
	 */
	public boolean checkSecretKey(String data) throws SSError
	{
		return SessionManager.getInstance().checkSecretKey(data);
	}

	/**
	 * This and the other prompted or shown flags read the user-setting group and return false
	 * until "true" has been stored.
	 */
	public boolean isPermissionAccessPrompted() throws SSError
	{
		if (StringFormatUtil.isEmptyString(permissionAccessPrompted))
		{
			permissionAccessPrompted = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_PERMISSION_ACCESS_PROMPTED", getStorageKey());
		}
		return Boolean.valueOf(permissionAccessPrompted);
	}

	/**
	 * True only when a wallet id is stored, it matches the argument ignoring case, and
	 * SessionManager holds a non-empty secure key. A storage error gives false.
	 */
	public boolean isWalletIdVerified(String walletId)
	{
		boolean ret = false;

		try
		{
			if ((!StringFormatUtil.isEmptyString(getWalletId()))
				&& (walletId.equalsIgnoreCase(getWalletId()))
				&& (!StringFormatUtil.isEmptyString(SessionManager.getInstance().getSecureKey())))
			{
				ret = true;
			}
		}
		catch (SSError e)
		{

		}

		return ret;
	}

	public boolean isFirstSpendingPrompted() throws SSError
	{
		if (StringFormatUtil.isEmptyString(firstSpendingPrompted))
		{
			firstSpendingPrompted = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_IS_FIRST_SPENDING_PROMPTED", getStorageKey());
		}
		return Boolean.valueOf(firstSpendingPrompted);
	}

	public boolean isPushReminderShown() throws SSError
	{
		if (StringFormatUtil.isEmptyString(pushReminderShown))
		{
			pushReminderShown = StorageUtil
				.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
					"KEY_USER_SETTINGS_PUSH_NOTIFICATION_REMINDER_SHOWN", getStorageKey());
		}
		return Boolean.valueOf(pushReminderShown);
	}

	/**
	 * An empty value counts as 0. A stored value that is not a whole number makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public int getPushReminderCount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(pushReminderCount))
		{
			pushReminderCount = StorageUtil
				.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
					"KEY_USER_SETTINGS_PUSH_NOTIFICATION_REMINDER_COUNT", getStorageKey());
		}
		return StringFormatUtil.isEmptyString(pushReminderCount) ? 0 : Integer
			.valueOf(pushReminderCount).intValue();
	}

	public boolean isLocationReminderShown() throws SSError
	{
		if (StringFormatUtil.isEmptyString(locationReminderShown))
		{
			locationReminderShown = StorageUtil.SharedPreferences
				.getString("SSMOBILEWALLETCORE_USER_SETTING",
					"KEY_USER_SETTINGS_LOCATION_SERVICE_REMINDER_SHOWN", getStorageKey());
		}
		return Boolean.valueOf(locationReminderShown);
	}

	/**
	 * The same pattern as getPushReminderCount: empty gives 0, and setLocationReminderCount stores
	 * the count as a decimal string.
	 */
	public int getLocationReminderCount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(locationReminderCount))
		{
			locationReminderCount = StorageUtil.SharedPreferences
				.getString("SSMOBILEWALLETCORE_USER_SETTING",
					"KEY_USER_SETTINGS_LOCATION_SERVICE_REMINDER_COUNT", getStorageKey());
		}
		return StringFormatUtil.isEmptyString(locationReminderCount) ? 0 : Integer
			.valueOf(locationReminderCount).intValue();
	}

	/**
	 * The three in-progress flags live in the user-setting group, so clearUserData resets all
	 * three to false.
	 */
	public boolean isTopUpInProgress() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpInProgress))
		{
			topUpInProgress = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_IS_TOP_UP_BEGIN_PROCESS", getStorageKey());
		}
		return Boolean.valueOf(topUpInProgress);
	}

	public boolean isSpendingInProgress() throws SSError
	{
		if (StringFormatUtil.isEmptyString(spendingInProgress))
		{
			spendingInProgress = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_IS_SPENDING_BEGIN_PROCESS", getStorageKey());
		}
		return Boolean.valueOf(spendingInProgress);
	}

	public boolean isBindCardInProgress() throws SSError
	{
		if (StringFormatUtil.isEmptyString(bindCardInProgress))
		{
			bindCardInProgress = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER_SETTING",
				"KEY_USER_SETTINGS_IS_BINDCARD_BEGIN_PROCESS", getStorageKey());
		}
		return Boolean.valueOf(bindCardInProgress);
	}

	/**
	 * Returned as the raw stored string. applyParameters writes "70000" when the server sends no
	 * value for this id.
	 */
	public String getTransactionTimeout() throws SSError
	{
		if (StringFormatUtil.isEmptyString(transactionTimeout))
		{
			transactionTimeout = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TRANSACTION_TIMEOUT", getStorageKey());
		}
		return transactionTimeout;
	}

	/**
	 * Caches only when storage returns a non-null list. The list returned is the cached object
	 * itself.
	 */
	public List<String> getCurrencyTypes() throws SSError
	{
		if (currencyTypes == null)
		{
			currencyTypes = StorageUtil.SharedPreferences.getArrayString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_CURRENCY_TYPE_LIST", getStorageKey());
		}
		return currencyTypes;
	}
	
	public List<String> getCountryCodes() throws SSError
	{
		if (countryCodes == null)
		{
			countryCodes = StorageUtil.SharedPreferences.getArrayString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_COUNTRY_CODE_LIST", getStorageKey());
		}
		return countryCodes;
	}

	public String getWithdrawalMinAmount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(withdrawalMinAmount))
		{
			withdrawalMinAmount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_WITHDRAWAL_MIN_AMOUNT", getStorageKey());
		}
		return withdrawalMinAmount;
	}

	public String getEmoneyMaxAmount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(emoneyMaxAmount))
		{
			emoneyMaxAmount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_EMONEY_MAX_AMOUNT", getStorageKey());
		}
		return emoneyMaxAmount;
	}

	public String getTopUpMinAmount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpMinAmount))
		{
			topUpMinAmount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_MIN_AMOUNT", getStorageKey());
		}
		return topUpMinAmount;
	}

	public String getTopUpResponseUrl() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpResponseUrl))
		{
			topUpResponseUrl = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_RESPONSE_UR", getStorageKey());
		}
		return topUpResponseUrl;
	}

	public String getTopUpCancelUrl() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpCancelUrl))
		{
			topUpCancelUrl = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_CANCEL_URL", getStorageKey());
		}
		return topUpCancelUrl;
	}

	public String getTopUpProcessUrl() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpProcessUrl))
		{
			topUpProcessUrl = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_PROCESS_URL", getStorageKey());
		}
		return topUpProcessUrl;
	}

	/**
	 * An unset value counts as true. After a value has been stored, only "true" (ignoring case)
	 * reads as true.
	 */
	public Boolean isCdcvmSynced() throws SSError
	{
		if (StringFormatUtil.isEmptyString(cdcvmSynced))
		{
			cdcvmSynced = StorageUtil.SharedPreferences
				.getString("SSMOBILEWALLETCORE_USER", "KEY_USER_PARAM_IS_CDCVM_SYNCED", getStorageKey());
		}
		return StringFormatUtil	.isEmptyString(cdcvmSynced) ? Boolean.valueOf(true) : Boolean
			.valueOf(cdcvmSynced);
	}

	/**
	 * When nothing is stored, this returns a new empty object without caching it, so every call
	 * re-reads storage until setTransactionFeatures runs.
	 */
	public TransactionFeatureSupportedDAO getTransactionFeatures() throws SSError
	{
		if (transactionFeatures == null)
		{
			transactionFeatures = (TransactionFeatureSupportedDAO) StorageUtil.SharedPreferences.getObject(
				"SSMOBILEWALLETCORE_USER", "KEY_USER_PARAM_TRANSACTION_FEATURE_TYPE_LIST",
				TransactionFeatureSupportedDAO.class.getName(), getStorageKey());
		}
		TransactionFeatureSupportedDAO dao = transactionFeatures;
		return dao == null ? new TransactionFeatureSupportedDAO() : dao;
	}

	/**
	 * Behaves like getTransactionFeatures: on a miss it returns an uncached empty
	 * AccountFeatureSupportedDAO.
	 */
	public AccountFeatureSupportedDAO getAccountFeatures() throws SSError
	{
		if (this.accountFeatures == null)
		{
			this.accountFeatures = (AccountFeatureSupportedDAO) StorageUtil.SharedPreferences.getObject(
				"SSMOBILEWALLETCORE_USER", "KEY_USER_PARAM_ACCOUNT_FEATURE_TYPE_LIST",
				AccountFeatureSupportedDAO.class.getName(), getStorageKey());
		}
		AccountFeatureSupportedDAO features = this.accountFeatures;
		return features == null ? new AccountFeatureSupportedDAO() : features;
	}

	/**
	 * Stores the int as a decimal string. The field is updated before the write, so a failing
	 * getStorageKey still leaves the new value in memory.
	 */
	public void setLoginIdType(int loginIdType) throws SSError
	{
		this.loginIdType = String.valueOf(loginIdType);

		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_LOGINID_TYPE",
			this.loginIdType, getStorageKey());
	}

	/**
	 * Writes storage before updating the field, so if getStorageKey throws, the cached udid stays
	 * as it was. Most object and string setters follow this order.
	 */
	public void setUdid(String udid) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_UDID", udid, getStorageKey());
		this.udid = udid;
	}

	/**
	 * Persists the whole list under KEY_USER_CARD_LIST, then caches the same list object.
	 * removeCard and saveCard edit that object before calling here.
	 */
	public void setCardList(List<WalletCardDAO> cardList) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_CARD_LIST", cardList, getStorageKey());
		this.cardList = cardList;
	}

	public void setAccountFeatures(AccountFeatureSupportedDAO accountFeatures) throws SSError
	{
		StorageUtil.SharedPreferences.setObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_PARAM_ACCOUNT_FEATURE_TYPE_LIST", accountFeatures, getStorageKey());
		this.accountFeatures = accountFeatures;
	}

	public void setTransactionFeatures(TransactionFeatureSupportedDAO transactionFeatures)
		throws SSError
	{
		StorageUtil.SharedPreferences.setObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_PARAM_TRANSACTION_FEATURE_TYPE_LIST", transactionFeatures, getStorageKey());
		this.transactionFeatures = transactionFeatures;
	}

	public void setUserProfile(UserProfileDAO userProfile) throws SSError
	{
		StorageUtil.SharedPreferences.setObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_USER_PROFILE", userProfile, getStorageKey());
		this.userProfile = userProfile;
	}

	/**
	 * Inserts, replaces or drops one card by id (ignoring case), depending on isCardStatus, then
	 * writes the list back. For example, with [A, B]: saving B with status false gives [A], saving
	 * C with status true gives [A, B, C], and saving D with status false leaves [A, B] but still
	 * rewrites it. A null card does nothing.
	 */
	public void saveCard(WalletCardDAO card) throws SSError
	{
		List<WalletCardDAO> cards = getCardList();
		boolean exist = false;

		if (card != null)
		{
			if (cards != null)
			{
				int i = 0;
				for (WalletCardDAO c : cards)
				{
					if (c.getCardId().equalsIgnoreCase(card.getCardId()))
					{
						exist = true;
						if (card.isCardStatus())
						{
							// A card with an active status replaces the old entry in place,
							// keeping its position.
							cards.set(i, card);
						}
						else
						{
							// An inactive status removes the entry. The break that follows stops
							// the for-each loop right after the list has changed.
							cards.remove(i);
						}
						break;
					}
					i++;
				}
			}
			else
			{
				// With no stored list, a new one is started so that the first active card can be
				// added.
				cards = new ArrayList<WalletCardDAO>();
			}

			// Only a card with an active status whose id was not found is appended at the end.
			if ((!exist) && (card.isCardStatus()))
			{
				cards.add(card);
			}

			setCardList(cards);
		}
	}

	/**
	 * Stores "true" or "false". isLoggedIn parses it back, and an unset value reads as false.
	 */
	public void setLoggedIn(boolean isLoggedIn) throws SSError
	{
		this.loggedIn = String.valueOf(isLoggedIn);

		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_IS_LOGGED_IN",
			this.loggedIn, getStorageKey());
	}

	/**
	 * Answers from the cached or stored account feature flags. If getAccountFeatures throws, the
	 * empty object built here is used instead, so the answer falls back to the default flags.
	 */
	public boolean isAccountFeatureSupported(AccountFeatureType type)
	{
		AccountFeatureSupportedDAO features = new AccountFeatureSupportedDAO();
		try
		{
			features = getAccountFeatures();
		}
		catch (SSError e)
		{}

		boolean ret = false;

		// The switch has no default case, so a type not listed here gives false.
		switch (type)
		{
		case AccountFeatureTypeReferralProgram:
			ret = features.isReferralProgramSupported();
			break;
		case AccountFeatureTypeTypePremiumAccount:
			ret = features.isPremiumAccountSupported();
			break;
		case AccountFeatureTypeSuperks:
			ret = features.isSuperksSupported();
			break;
		}

		return ret;
	}

	/**
	 * The same approach as isAccountFeatureSupported. A storage-key failure is swallowed, and the
	 * check runs against a new, empty TransactionFeatureSupportedDAO.
	 */
	public boolean isTransactionFeatureSupported(TransactionFeatureType type)
	{
		TransactionFeatureSupportedDAO features = new TransactionFeatureSupportedDAO();
		try
		{
			features = getTransactionFeatures();
		}
		catch (SSError e)
		{}

		boolean ret = false;

		// Each listed type reads its own flag. A type not covered by a case leaves ret false.
		switch (type)
		{
		case TransactionFeatureTypeEcommerce:
			ret = features.isEcommerceSupported();
			break;
		case TransactionFeatureTypeP2P:
			ret = features.isP2PSupported();
			break;
		case TransactionFeatureTypeRewardPoints:
			ret = features.isRewardPointsSupported();
			break;
		case TransactionFeatureTypeSpendingInAppPurchase:
			ret = features.isSpendingInAppPurchaseSupported();
			break;
		case TransactionFeatureTypeSpendingPassthrough:
			ret = features.isSpendingPassthroughSupported();
			break;
		case TransactionFeatureTypeSpendingQRCustomerPresented:
			ret = features.isSpendingQRCustomerPresentedSupported();
			break;
		case TransactionFeatureTypeSpendingQRMerchantPresented:
			ret = features.isSpendingQRMerchantPresentedSupported();
			break;
		case TransactionFeatureTypeTopUpIPay88:
			ret = features.isTopUpIPay88Supported();
			break;
		case TransactionFeatureTypeTopUpNetpay:
			ret = features.isTopUpNetpaySupported();
			break;
		case TransactionFeatureTypeWithdrawal:
			ret = features.isWithdrawalSupported();
			break;
		case TransactionFeatureTypeBindCard:
			ret = features.isBindCardSupported();
			break;
		case TransactionFeatureTypeBillPayment:
			ret = features.isBillPaymentSupported();
			break;
		case TransactionFeatureTypeTopUpPhysicalCard:
			ret = features.isTopUpPhysicalCardSupported();
			break;
		}

		return ret;
	}

	/**
	 * Holds the value only when applyParameters received it. Without it, this returns whatever
	 * storage has, or null.
	 */
	public String getRefereeRewardAmount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(refereeRewardAmount))
		{
			refereeRewardAmount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_REFEREE_REWARD_AMOUNT", getStorageKey());
		}
		return refereeRewardAmount;
	}

	public String getReferrerRewardAmount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(referrerRewardAmount))
		{
			referrerRewardAmount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_REFERRER_REWARD_AMOUNT", getStorageKey());
		}
		return referrerRewardAmount;
	}

	public String getSuperksResponseUrl() throws SSError
	{
		if (StringFormatUtil.isEmptyString(superksResponseUrl))
		{
			superksResponseUrl = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_SUPERKS_REPONSE_URL", getStorageKey());
		}
		return superksResponseUrl;
	}

	public String getPartnerCode() throws SSError
	{
		if (StringFormatUtil.isEmptyString(partnerCode))
		{
			partnerCode = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_PARTNER_CODE", getStorageKey());
		}
		return partnerCode;
	}

	public String getSuperksUrl() throws SSError
	{
		if (StringFormatUtil.isEmptyString(superksUrl))
		{
			superksUrl = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_SUPERKS_URL", getStorageKey());
		}
		return superksUrl;
	}

	public String getPartnerId() throws SSError
	{
		if (StringFormatUtil.isEmptyString(partnerId))
		{
			partnerId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_PARTNER_ID", getStorageKey());
		}
		return partnerId;
	}

	/**
	 * The two tutorial flags live in SSMOBILEWALLETCORE_APP_SETTING, which clearUserData does not
	 * clear. Their fields are also left untouched there.
	 */
	public boolean isHomeTutorialShown() throws SSError
	{
		if (StringFormatUtil.isEmptyString(homeTutorialShown))
		{
			homeTutorialShown = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_APP_SETTING",
				"KEY_APP_SETTINGS_HOME_TUTORIAL_SHOWN", getStorageKey());
		}
		return Boolean.valueOf(homeTutorialShown);
	}

	public boolean isTopUpSuccessTutorialShown() throws SSError
	{
		if (StringFormatUtil.isEmptyString(topUpSuccessTutorialShown))
		{
			topUpSuccessTutorialShown = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_APP_SETTING",
				"KEY_APP_SETTINGS_TOPUP_SUCCESS_TUTORIAL_SHOWN", getStorageKey());
		}
		return Boolean.valueOf(topUpSuccessTutorialShown);
	}

	/**
	 * Clears the cached cdcvm and writes null under KEY_USER_CDCVM. It then clears the fingerprint
	 * setting as well, so hasFingerPrintSetting reports false afterwards.
	 */
	public void clearCdcvm() throws SSError
	{
		this.cdcvm = null;
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_CDCVM",
			this.cdcvm, getStorageKey());
		clearFingerPrintSetting();
	}

	/**
	 * The field is set to null before the write, so the in-memory setting is gone even if
	 * getStorageKey throws.
	 */
	public void clearFingerPrintSetting() throws SSError
	{
		fingerPrintEnabled = null;
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_ENABLE_FINGER_PRINT", fingerPrintEnabled, getStorageKey());
	}

	/**
	 * Writes back only the tutorial flags that are cached as non-null, turning each cached string
	 * back into a boolean. The pair with loadTutorialFlags carries these values from one call to
	 * the other. Storage errors are swallowed.
	 */
	public void persistTutorialFlags()
	{
		{
			try
			{
				if (homeTutorialShown != null)
				{
					setHomeTutorialShown(Boolean.valueOf(homeTutorialShown).booleanValue());
				}
				if (topUpSuccessTutorialShown != null)
				{
					setTopUpSuccessTutorialShown(Boolean.valueOf(topUpSuccessTutorialShown).booleanValue());
				}
			}
			catch (SSError e)
			{}
		}
	}

	/**
	 * Writes false only for flags that currently read as true. Flags that are unset or already
	 * false are not rewritten. Any SSError stops the remaining steps silently.
	 */
	public void resetTutorialFlags()
	{
		{
			try
			{
				if (isHomeTutorialShown())
				{
					setHomeTutorialShown(false);
				}
				if (isTopUpSuccessTutorialShown())
				{
					setTopUpSuccessTutorialShown(false);
				}
			}
			catch (SSError e)
			{}
		}
	}

	/**
	 * Every storage read and write in this class passes the key returned here. It comes from
	 * CoreSessionStore.getUserDataKey, and its two failure types become SSError with different
	 * codes.
	 */
	protected String getStorageKey() throws SSError
	{
		String ret = null;

		try
		{
			CoreSessionStore sessionStore = CoreSessionStore.getInstance();

			ret = sessionStore.getUserDataKey();
		}
		catch (WalletException walletException)
		{
			if (SdkCore.getCoreLogger() != null && SdkCore.getCoreLogger().isDebugEnabled())
			{
				SdkCore.getCoreLogger().debug(
					"Check user data existence error : " + walletException.getClass().getSimpleName());
			}

			// A WalletException becomes an application-type SSError with code "9001". The original
			// exception is not attached, and only its class name goes to the debug log.
			throw new SSError(
				"SSMobileWalletCoreErrorDomain",
				SSErrorType.SSErrorTypeApplication,
				"9001",
				null,
				null,
				null,
				null);
		}
		catch (ProcessingException processingException)
		{
			if (SdkCore.getCoreLogger() != null && SdkCore.getCoreLogger().isDebugEnabled())
			{
				SdkCore.getCoreLogger().debug(
					"Check user data existence error : " + processingException.getClass().getSimpleName());
			}

			// A ProcessingException becomes an SSError with code "9994". As with the other branch,
			// only the class name is logged.
			throw new SSError(
				"SSMobileWalletCoreErrorDomain",
				SSErrorType.SSErrorTypeApplication,
				"9994",
				null,
				null,
				null,
				null);
		}

		return ret;
	}
	
	/**
	 * Stores the count as a decimal string. getCdcvmRetryCount parses it, and isCdcvmBlocked
	 * compares it with the limit.
	 */
	public void setCdcvmRetryCount(int cdcvmRetryCount) throws SSError
	{
		this.cdcvmRetryCount = String.valueOf(cdcvmRetryCount);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_CDCVM_RETRY_COUNT", this.cdcvmRetryCount, getStorageKey());
	}

	public void setDmk(String dmk) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_DMK", dmk,
			getStorageKey());
		this.dmk = dmk;
	}

	public void setFavouriteCardList(List<WalletCardDAO> favouriteCardList) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_FAVOURITE_CARD_LIST", favouriteCardList, getStorageKey());
		this.favouriteCardList = favouriteCardList;
	}

	public void setWebCdcvmBlocked(boolean isWebCdcvmBlocked) throws SSError
	{
		this.webCdcvmBlocked = String.valueOf(isWebCdcvmBlocked);

		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_IS_WEB_CDCVM_BLOCKED", this.webCdcvmBlocked, getStorageKey());
	}

	/**
	 * Re-reads storage while the cache is empty, so an unset udid costs one storage read per call.
	 */
	public String getUdid() throws SSError
	{
		if (StringFormatUtil.isEmptyString(udid))
		{
			udid = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER", "KEY_USER_UDID",
				getStorageKey());
		}
		return udid;
	}

	public void setPushReminderCount(int pushReminderCount) throws SSError
	{
		this.pushReminderCount = String.valueOf(pushReminderCount);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_PUSH_NOTIFICATION_REMINDER_COUNT", this.pushReminderCount,
			getStorageKey());
	}

	public void setNotificationToken(String notificationToken) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_NOTIFICATION_TOKEN",
			notificationToken, getStorageKey());
		this.notificationToken = notificationToken;
	}

	public void setWithdrawalBanks(List<ParameterDAO> withdrawalBanks) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_WITHDRAWAL_BANK_LIST", withdrawalBanks, getStorageKey());
		this.withdrawalBanks = withdrawalBanks;
	}

	public void setShouldUnblockCdcvm(boolean shouldUnblockCdcvm) throws SSError
	{
		this.shouldUnblockCdcvm = String.valueOf(shouldUnblockCdcvm);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_SHOULD_UNBLOCK_CDCVM", this.shouldUnblockCdcvm, getStorageKey());
	}

	/**
	 * Returns the stored string as written by setDmk, caching it after the first read.
	 */
	public String getDmk() throws SSError
	{
		if (StringFormatUtil.isEmptyString(dmk))
		{
			dmk = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER", "KEY_USER_DMK",
				getStorageKey());
		}
		return dmk;
	}

	public void setLocationReminderCount(int locationReminderCount) throws SSError
	{
		this.locationReminderCount = String.valueOf(locationReminderCount);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_LOCATION_SERVICE_REMINDER_COUNT", this.locationReminderCount,
			getStorageKey());
	}

	public void setWalletId(String walletId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_WALLETID", walletId,
			getStorageKey());
		this.walletId = walletId;
	}

	public void setTopUpMethods(List<ParameterDAO> topUpMethods) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_TOPUP_METHOD_LIST", topUpMethods, getStorageKey());
		this.topUpMethods = topUpMethods;
	}
	
	public void setShowSuperksNotification(boolean shouldShow) throws SSError
	{
		this.showSuperksNotification = String.valueOf(shouldShow);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_SHOULD_SHOW_SUPERKS_NOTIFICATION", this.showSuperksNotification, getStorageKey());
	}

	public String getNotificationToken() throws SSError
	{
		if (StringFormatUtil.isEmptyString(notificationToken))
		{
			notificationToken = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_NOTIFICATION_TOKEN", getStorageKey());
		}
		return notificationToken;
	}

	public void setLoginId(String loginId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_LOGINID", loginId,
			getStorageKey());
		this.loginId = loginId;
	}

	public void setBillPayments(List<BillPaymentDetailDAO> billPayments) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_BILL_PAYMENT_LIST", billPayments, getStorageKey());
		this.billPayments = billPayments;
	}

	public void setFingerPrintEnabled(boolean isFingerPrintEnabled) throws SSError
	{
		this.fingerPrintEnabled = String.valueOf(isFingerPrintEnabled);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_ENABLE_FINGER_PRINT", this.fingerPrintEnabled, getStorageKey());
	}

	/**
	 * Both isWalletIdMatch and isWalletIdVerified compare against this value.
	 */
	public String getWalletId() throws SSError
	{
		if (StringFormatUtil.isEmptyString(walletId))
		{
			walletId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER", "KEY_USER_WALLETID",
				getStorageKey());
		}
		return walletId;
	}

	/**
	 * Stores and caches the result of CoreSessionStore.encode, not the argument. getCdcvm and
	 * hasCdcvm therefore see the encoded form.
	 */
	public void setCdcvm(String cdcvm) throws SSError
	{
		CoreSessionStore sessionStore = CoreSessionStore.getInstance();
		this.cdcvm = sessionStore.encode(cdcvm);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_USER_CDCVM",
			this.cdcvm, getStorageKey());
	}

	public void setFavouriteBillPayments(List<BillPaymentDetailDAO> favouriteBillPayments)
		throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_FAVOURITE_BILL_PAYMENT_LIST", favouriteBillPayments, getStorageKey());
		this.favouriteBillPayments = favouriteBillPayments;
	}

	public void setPermissionAccessPrompted(boolean isPermissionAccessPrompted) throws SSError
	{
		this.permissionAccessPrompted = String.valueOf(isPermissionAccessPrompted);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_PERMISSION_ACCESS_PROMPTED", this.permissionAccessPrompted,
			getStorageKey());
	}

	/**
	 * isLoginId compares its argument with this value, ignoring case.
	 */
	public String getLoginId() throws SSError
	{
		if (StringFormatUtil.isEmptyString(loginId))
		{
			loginId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER", "KEY_USER_LOGINID",
				getStorageKey());
		}
		return loginId;
	}

	/**
	 * The request ids sit in their own group, which clearUserData does not clear, and they are
	 * never cached in fields.
	 */
	public void setTopUpRequestId(String requestId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_TOP_UP", requestId, getStorageKey());
	}

	public void setSupplementaryCards(List<UserProfileDAO> supplementaryCards) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayObject("SSMOBILEWALLETCORE_USER",
			"KEY_USER_SUPPLEMENTARY_WALLET_CARD_LIST", supplementaryCards, getStorageKey());
		this.supplementaryCards = supplementaryCards;
	}

	public void setFirstSpendingPrompted(boolean isFirstSpendingPrompted) throws SSError
	{
		this.firstSpendingPrompted = String.valueOf(isFirstSpendingPrompted);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_IS_FIRST_SPENDING_PROMPTED", this.firstSpendingPrompted,
			getStorageKey());
	}

	/**
	 * An empty value counts as 0. A stored non-numeric string makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public int getLoginIdType() throws SSError
	{
		if (StringFormatUtil.isEmptyString(loginIdType))
		{
			loginIdType = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_LOGINID_TYPE", getStorageKey());
		}
		return StringFormatUtil.isEmptyString(loginIdType) ? 0 : Integer.valueOf(loginIdType).intValue();
	}

	public void setAppUniqueName(String appUniqueName) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER", "KEY_APP_UNIQUE_NAME",
			appUniqueName, getStorageKey());
		this.appUniqueName = appUniqueName;
	}

	public void setCurrencyTypes(List<String> currencyTypes) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_PARAM_CURRENCY_TYPE_LIST", currencyTypes, getStorageKey());
		this.currencyTypes = currencyTypes;
	}

	public void setPushReminderShown(boolean isPushReminderShown) throws SSError
	{
		this.pushReminderShown = String.valueOf(isPushReminderShown);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_PUSH_NOTIFICATION_REMINDER_SHOWN", this.pushReminderShown,
			getStorageKey());
	}

	/**
	 * Stays null when nothing is stored, and each later call then re-reads storage.
	 */
	public UserProfileDAO getUserProfile() throws SSError
	{
		if (userProfile == null)
		{
			userProfile = (UserProfileDAO) StorageUtil.SharedPreferences.getObject(
				"SSMOBILEWALLETCORE_USER", "KEY_USER_USER_PROFILE", UserProfileDAO.class.getName(),
				getStorageKey());
		}
		return userProfile;
	}

	public void setSpendingRequestId(String requestId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_SPENDING", requestId, getStorageKey());
	}

	public void setCountryCodes(List<String> countryCodes) throws SSError
	{
		StorageUtil.SharedPreferences.setArrayString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_COUNTRY_CODE_LIST", countryCodes, getStorageKey());
			this.countryCodes = countryCodes;
	}

	public void setLocationReminderShown(boolean isLocationReminderShown) throws SSError
	{
		this.locationReminderShown = String.valueOf(isLocationReminderShown);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_LOCATION_SERVICE_REMINDER_SHOWN", this.locationReminderShown,
			getStorageKey());
	}

	public void setBindCardRequestId(String requestId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_BINDCARD", requestId, getStorageKey());
	}

	/**
	 * Reads a list of server parameters by numeric id and stores each value through the shared
	 * instance. For example, parameters {101:"60000", 102:"RM|USD"} store timeout "60000" and
	 * currencies ["RM","USD"], while the country list falls back to ["MY"] and the three amounts
	 * to "0". A null list applies only the defaults.
	 */
	public void applyParameters(List<ParameterDAO> params) throws SSError
	{
		// These locals have the same names as the fields. Assigning to them here does not touch
		// the fields, which change only through the setters below.
		String transactionTimeout = "70000";
		String currencyType = "RM";
		String countryCode = "MY";
		String withdrawalMinAmount = "0";
		String emoneyMaxAmount = "0";
		String topUpMinAmount = "0";
		String topUpResponseUrl = null;
		String topUpCancelUrl = null;
		String topUpProcessUrl = null;
		String cdcvmSynced = null;
		String transactionFeatures = null;
		String accountFeatures = null;
		String refereeRewardAmount = null;
		String referrerRewardAmount = null;
		String superksResponseUrl = null;
		String partnerCode = null;
		String superksUrl = null;
		String partnerId = null;

		if (params != null)
		{
			for (ParameterDAO param : params)
			{
				// When an id appears more than once, the later entry overwrites the earlier value.
				// Ids without a case are ignored.
				switch (param.getParamId())
				{
				case 101:
					transactionTimeout = param.getParamValue();
					break;
				case 102:
					currencyType = param.getParamValue();
					break;
				case 103:
					countryCode = param.getParamValue();
					break;
				case 301:
					withdrawalMinAmount = param.getParamValue();
					break;
				case 302:
					emoneyMaxAmount = param.getParamValue();
					break;
				case 303:
					topUpMinAmount = param.getParamValue();
					break;
				case 401:
					topUpResponseUrl = param.getParamValue();
					break;
				case 402:
					topUpCancelUrl = param.getParamValue();
					break;
				case 403:
					topUpProcessUrl = param.getParamValue();
					break;
				case 404:
					cdcvmSynced = param.getParamValue();
					break;
				case 405:
					transactionFeatures = param.getParamValue();
					break;
				case 406:
					accountFeatures = param.getParamValue();
					break;
				case 407:
					refereeRewardAmount = param.getParamValue();
					break;
				case 408:
					referrerRewardAmount = param.getParamValue();
					break;
				case 409:
					superksResponseUrl = param.getParamValue();
					break;
				case 410:
					superksUrl = param.getParamValue();
					break;
				case 411:
					partnerId = param.getParamValue();
					break;
				case 412:
					partnerCode = param.getParamValue();
					break;
				default:
					break;
				}
			}
		}

		// These seven values are written on every call, so a missing URL parameter overwrites any
		// earlier stored URL with null. Writes go to the instance returned by getInstance, which need
		// not be this object.
		getInstance().setTransactionTimeout(transactionTimeout);

		getInstance().setWithdrawalMinAmount(withdrawalMinAmount);
		getInstance().setEmoneyMaxAmount(emoneyMaxAmount);
		getInstance().setTopUpMinAmount(topUpMinAmount);
		getInstance().setTopUpResponseUrl(topUpResponseUrl);
		getInstance().setTopUpCancelUrl(topUpCancelUrl);
		getInstance().setTopUpProcessUrl(topUpProcessUrl);

		// The optional values below are stored only when a parameter supplied them, so values
		// stored earlier survive when the server omits them.
		if (refereeRewardAmount != null)
		{
			getInstance().setRefereeRewardAmount(refereeRewardAmount);
		}
		if (referrerRewardAmount != null)
		{
			getInstance().setReferrerRewardAmount(referrerRewardAmount);
		}
		if (cdcvmSynced != null)
		{
			// Any text other than "true" (ignoring case) is stored as false.
			getInstance().setCdcvmSynced(Boolean.valueOf(cdcvmSynced).booleanValue());
		}
		if (superksResponseUrl != null)
		{
			getInstance().setSuperksResponseUrl(superksResponseUrl);
		}
		if (partnerCode != null)
		{
			getInstance().setPartnerCode(partnerCode);
		}
		if (superksUrl != null)
		{
			getInstance().setSuperksUrl(superksUrl);
		}
		if (partnerId != null)
		{
			getInstance().setPartnerId(partnerId);
		}

		// An empty parameter value skips the write and keeps the earlier stored list. Since
		// String.split drops trailing empty strings, "RM|" gives ["RM"], and "RM||USD" gives
		// ["RM", "", "USD"].
		if (!StringFormatUtil.isEmptyString(currencyType))
		{
			String[] currencyTypes = currencyType.split("\\|");
			if (currencyTypes.length > 0)
			{
				List<String> listCurrencyTypes = new ArrayList<String>();
				for (String curType : currencyTypes)
				{
					listCurrencyTypes.add(curType);
				}
				getInstance().setCurrencyTypes(listCurrencyTypes);
			}
		}
		
		// The same splitting as for currencies. Without a parameter for this id, the default "MY"
		// is stored as a one-entry list.
		if (!StringFormatUtil.isEmptyString(countryCode))
		{
			String[] countryCodes = countryCode.split("\\|");
			if (countryCodes.length > 0)
			{
				List<String> listCountryCodes = new ArrayList<String>();
				for (String code : countryCodes)
				{
					listCountryCodes.add(code);
				}
				getInstance().setCountryCodes(listCountryCodes);
			}
		}

		// The feature flags are built last. Both calls always save a new object, even when no
		// parameter for their id arrived, which replaces the flags stored before.
		applyTransactionFeatures(transactionFeatures);
		applyAccountFeatures(accountFeatures);
	}

	public void setTopUpInProgress(boolean isTopUpInProgress) throws SSError
	{
		this.topUpInProgress = String.valueOf(isTopUpInProgress);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_IS_TOP_UP_BEGIN_PROCESS", this.topUpInProgress, getStorageKey());
	}

	/**
	 * True when any encoded cdcvm value is cached or stored. clearCdcvm makes it false.
	 */
	public boolean hasCdcvm() throws SSError
	{
		if (StringFormatUtil.isEmptyString(cdcvm))
		{
			cdcvm = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_CDCVM", getStorageKey());
		}

		return !StringFormatUtil.isEmptyString(cdcvm);
	}

	/**
	 * Returns the value as encoded by setCdcvm, not the original argument.
	 */
	protected String getCdcvm() throws SSError
	{
		if (StringFormatUtil.isEmptyString(cdcvm))
		{
			cdcvm = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_CDCVM", getStorageKey());
		}
		return cdcvm;
	}

	/**
	 * Changes the cached profile object and then persists that same object. With no stored
	 * profile, nothing happens. getUserProfile returns the cached instance on the second and third
	 * calls.
	 */
	public void setSuperksId(String superksId) throws SSError
	{
		if (getUserProfile() != null)
		{
			getUserProfile().setSuperksId(superksId);

			setUserProfile(getUserProfile());
		}
	}

	public void setSpendingInProgress(boolean isSpendingInProgress) throws SSError
	{
		this.spendingInProgress = String.valueOf(isSpendingInProgress);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_IS_SPENDING_BEGIN_PROCESS", this.spendingInProgress, getStorageKey());
	}

	public void setDefaultLocale(String locale) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_DEFAULT_LOCALE", locale, getStorageKey());
		this.defaultLocale = locale;
	}

	public void setBindCardInProgress(boolean isBindCardInProgress) throws SSError
	{
		this.bindCardInProgress = String.valueOf(isBindCardInProgress);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER_SETTING",
			"KEY_USER_SETTINGS_IS_BINDCARD_BEGIN_PROCESS", this.bindCardInProgress, getStorageKey());
	}

	/**
	 * The limit comes from CoreConstants.RETRYLIMIT. An unset count is 0 and so reads as not
	 * blocked.
	 */
	public boolean isCdcvmBlocked() throws SSError
	{
		return getCdcvmRetryCount() >= CoreConstants.RETRYLIMIT;
	}

	/**
	 * Parses the count from storage. Empty gives 0, and any non-numeric text throws
	 * NumberFormatException.
	 */
	public int getCdcvmRetryCount() throws SSError
	{
		if (StringFormatUtil.isEmptyString(cdcvmRetryCount))
		{
			cdcvmRetryCount = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_CDCVM_RETRY_COUNT", getStorageKey());
		}
		return StringFormatUtil.isEmptyString(cdcvmRetryCount) ? 0 : Integer
			.valueOf(cdcvmRetryCount).intValue();
	}

	public void setTransactionTimeout(String transactionTimeout) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TRANSACTION_TIMEOUT", transactionTimeout, getStorageKey());
		this.transactionTimeout = transactionTimeout;
	}

	public void setCdcvmSynced(boolean isCdcvmSynced) throws SSError
	{
		this.cdcvmSynced = String.valueOf(isCdcvmSynced);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_PARAM_IS_CDCVM_SYNCED", this.cdcvmSynced, getStorageKey());
	}

	/**
	 * Loads the stored card list, casting each element to WalletCardDAO. It returns the cached
	 * list object itself, so any change a caller makes to it also changes the cache.
	 */
	public List<WalletCardDAO> getCardList() throws SSError
	{
		if (cardList == null)
		{
			List<Object> cards = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_CARD_LIST", WalletCardDAO.class.getName(), getStorageKey());

			// Stays null when storage returns nothing, so removeCard and saveCard must handle a
			// null list.
			List<WalletCardDAO> list = null;
			if (cards != null)
			{
				list = new ArrayList<WalletCardDAO>();
				for (Object o : cards)
				{
					list.add((WalletCardDAO) o);
				}
			}
			cardList = list;
		}
		return cardList;
	}

	public void setWithdrawalMinAmount(String withdrawalMinAmount) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_WITHDRAWAL_MIN_AMOUNT", withdrawalMinAmount, getStorageKey());
			this.withdrawalMinAmount = withdrawalMinAmount;
	}

	public void setHomeTutorialShown(boolean isHomeTutorialShown) throws SSError
	{
		this.homeTutorialShown = String.valueOf(isHomeTutorialShown);
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_APP_SETTING",
			"KEY_APP_SETTINGS_HOME_TUTORIAL_SHOWN", this.homeTutorialShown, getStorageKey());
	}

	/**
	 * Loads the favourite cards the same way as getCardList, from a separate key.
	 */
	public List<WalletCardDAO> getFavouriteCardList() throws SSError
	{
		if (favouriteCardList == null)
		{
			List<Object> cards = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_FAVOURITE_CARD_LIST", WalletCardDAO.class.getName(), getStorageKey());

			List<WalletCardDAO> list = null;
			if (cards != null)
			{
				list = new ArrayList<WalletCardDAO>();
				for (Object o : cards)
				{
					list.add((WalletCardDAO) o);
				}
			}
			favouriteCardList = list;
		}
		return favouriteCardList;
	}

	public void setEmoneyMaxAmount(String emoneyMaxAmount) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
			"KEY_USER_PARAM_EMONEY_MAX_AMOUNT", emoneyMaxAmount, getStorageKey());
		this.emoneyMaxAmount = emoneyMaxAmount;
	}

	/**
	 * Stores in the app-setting group, so the value survives clearUserData in storage.
	 */
	public void setTopUpSuccessTutorialShown(boolean topUpSuccessTutorialShown) throws SSError
	{
		this.topUpSuccessTutorialShown = String.valueOf(topUpSuccessTutorialShown);

		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_APP_SETTING",
				"KEY_APP_SETTINGS_TOPUP_SUCCESS_TUTORIAL_SHOWN", this.topUpSuccessTutorialShown,
				getStorageKey());
	}

	public void setTopUpMinAmount(String topUpMinAmount) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_MIN_AMOUNT", topUpMinAmount, getStorageKey());
			this.topUpMinAmount = topUpMinAmount;
	}

	/**
	 * Wipes the user and user-setting storage groups and the cached fields. With preserveFlags
	 * set, the two tutorial flags are read into their fields first, while the storage key is still
	 * available, so persistTutorialFlags can write them back later.
	 */
	public void clearUserData(boolean preserveFlags)
	{
		if (preserveFlags)
		{
			loadTutorialFlags();
		}
		// These two calls are not scoped by getStorageKey, and the app-setting and request-id
		// groups are left as they are.
		StorageUtil.SharedPreferences.clearAll("SSMOBILEWALLETCORE_USER");
		StorageUtil.SharedPreferences.clearAll("SSMOBILEWALLETCORE_USER_SETTING");

		// notificationToken, appUniqueName and the two tutorial flag fields are not reset here.
		// They keep their in-memory values after the wipe, so their getters return them without
		// reading storage.
		this.udid = null;
		this.dmk = null;
		this.walletId = null;
		this.loginId = null;
		this.loginIdType = null;
		this.cdcvm = null;
		this.loggedIn = null;
		this.userProfile = null;
		this.cardList = null;
		this.favouriteCardList = null;
		this.billPayments = null;
		this.favouriteBillPayments = null;
		this.supplementaryCards = null;
		this.withdrawalBanks = null;
		this.topUpMethods = null;
		this.fingerPrintEnabled = null;
		this.permissionAccessPrompted = null;
		this.firstSpendingPrompted = null;
		this.cdcvmRetryCount = null;
		this.pushReminderShown = null;
		this.pushReminderCount = null;
		this.locationReminderShown = null;
		this.locationReminderCount = null;
		this.topUpInProgress = null;
		this.spendingInProgress = null;
		this.bindCardInProgress = null;
		this.defaultLocale = null;
		this.webCdcvmBlocked = null;
		this.shouldUnblockCdcvm = null;
		this.showSuperksNotification = null;

		this.transactionTimeout = null;
		this.currencyTypes = null;
		this.countryCodes = null;
		this.withdrawalMinAmount = null;
		this.emoneyMaxAmount = null;
		this.topUpMinAmount = null;
		this.topUpResponseUrl = null;
		this.topUpCancelUrl = null;
		this.topUpProcessUrl = null;
		this.cdcvmSynced = null;
		this.transactionFeatures = null;
		this.accountFeatures = null;
		this.refereeRewardAmount = null;
		this.referrerRewardAmount = null;
		this.superksResponseUrl = null;
		this.partnerCode = null;
		this.superksUrl = null;
		this.partnerId = null;
	}

	/**
	 * Reads as false until setLoggedIn has stored "true", and again after clearUserData.
	 */
	public boolean isLoggedIn() throws SSError
	{
		if (StringFormatUtil.isEmptyString(loggedIn))
		{
			loggedIn = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_IS_LOGGED_IN", getStorageKey());
		}
		return Boolean.valueOf(loggedIn);
	}

	/**
	 * Loads the withdrawal bank list by casting each stored element to ParameterDAO. It returns
	 * null when nothing is stored.
	 */
	public List<ParameterDAO> getWithdrawalBanks() throws SSError
	{
		if (withdrawalBanks == null)
		{
			List<Object> banks = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_WITHDRAWAL_BANK_LIST", ParameterDAO.class.getName(), getStorageKey());

			List<ParameterDAO> list = null;
			if (banks != null)
			{
				list = new ArrayList<ParameterDAO>();
				for (Object o : banks)
				{
					list.add((ParameterDAO) o);
				}
			}
			withdrawalBanks = list;
		}
		return withdrawalBanks;
	}

	public void setTopUpResponseUrl(String topUpResponseUrl) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_RESPONSE_UR", topUpResponseUrl, getStorageKey());
			this.topUpResponseUrl = topUpResponseUrl;
	}

	/**
	 * Uses the same loading and caching as getWithdrawalBanks, with its own key.
	 */
	public List<ParameterDAO> getTopUpMethods() throws SSError
	{
		if (topUpMethods == null)
		{
			List<Object> methods = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_TOPUP_METHOD_LIST", ParameterDAO.class.getName(), getStorageKey());

			List<ParameterDAO> list = null;
			if (methods != null)
			{
				list = new ArrayList<ParameterDAO>();
				for (Object o : methods)
				{
					list.add((ParameterDAO) o);
				}
			}
			topUpMethods = list;
		}
		return topUpMethods;
	}

	public void setTopUpCancelUrl(String topUpCancelUrl) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_CANCEL_URL", topUpCancelUrl, getStorageKey());
			this.topUpCancelUrl = topUpCancelUrl;
	}

	/**
	 * Loads the bill payment list by casting each element to BillPaymentDetailDAO. The favourite
	 * list below uses a separate key.
	 */
	public List<BillPaymentDetailDAO> getBillPayments() throws SSError
	{
		if (billPayments == null)
		{
			List<Object> payments = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_BILL_PAYMENT_LIST", BillPaymentDetailDAO.class.getName(), getStorageKey());

			List<BillPaymentDetailDAO> list = null;
			if (payments != null)
			{
				list = new ArrayList<BillPaymentDetailDAO>();
				for (Object o : payments)
				{
					list.add((BillPaymentDetailDAO) o);
				}
			}
			billPayments = list;
		}
		return billPayments;
	}

	public void setTopUpProcessUrl(String topUpProcessUrl) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_TOP_UP_PROCESS_URL", topUpProcessUrl, getStorageKey());
			this.topUpProcessUrl = topUpProcessUrl;
	}

	public List<BillPaymentDetailDAO> getFavouriteBillPayments() throws SSError
	{
		if (favouriteBillPayments == null)
		{
			List<Object> payments = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_FAVOURITE_BILL_PAYMENT_LIST", BillPaymentDetailDAO.class.getName(), getStorageKey());

			List<BillPaymentDetailDAO> list = null;
			if (payments != null)
			{
				list = new ArrayList<BillPaymentDetailDAO>();
				for (Object o : payments)
				{
					list.add((BillPaymentDetailDAO) o);
				}
			}
			favouriteBillPayments = list;
		}
		return favouriteBillPayments;
	}

	public void setRefereeRewardAmount(String refereeRewardAmount) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_REFEREE_REWARD_AMOUNT", refereeRewardAmount, getStorageKey());
			this.refereeRewardAmount = refereeRewardAmount;
	}

	/**
	 * Not cached. Each call reads storage, and an empty stored id comes back as null.
	 */
	public String getTopUpRequestId() throws SSError
	{
		String requestId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_TOP_UP", getStorageKey());
		return ((requestId == null) || (StringFormatUtil.isEmptyString(requestId))) ? null : requestId;
	}

	public void setReferrerRewardAmount(String referrerRewardAmount) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_REFERRER_REWARD_AMOUNT", referrerRewardAmount, getStorageKey());
			this.referrerRewardAmount = referrerRewardAmount;
	}

	/**
	 * Supplementary cards are stored as UserProfileDAO objects and cast back one by one.
	 */
	public List<UserProfileDAO> getSupplementaryCards() throws SSError
	{
		if (supplementaryCards == null)
		{
			List<Object> cards = StorageUtil.SharedPreferences.getArrayObject("SSMOBILEWALLETCORE_USER",
				"KEY_USER_SUPPLEMENTARY_WALLET_CARD_LIST", UserProfileDAO.class.getName(),
				getStorageKey());

			List<UserProfileDAO> list = null;
			if (cards != null)
			{
				list = new ArrayList<UserProfileDAO>();
				for (Object o : cards)
				{
					list.add((UserProfileDAO) o);
				}
			}
			supplementaryCards = list;
		}
		return supplementaryCards;
	}

	public void setSuperksResponseUrl(String superksResponseUrl) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_SUPERKS_REPONSE_URL", superksResponseUrl, getStorageKey());
			this.superksResponseUrl = superksResponseUrl;
	}

	/**
	 * Reloads from storage while the cached name is null or empty.
	 */
	public String getAppUniqueName() throws SSError
	{
		if ((appUniqueName == null) || (StringFormatUtil.isEmptyString(appUniqueName)))
		{
			appUniqueName = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_APP_UNIQUE_NAME", getStorageKey());
		}
		return appUniqueName;
	}

	public void setPartnerCode(String partnerCode) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_PARTNER_CODE", partnerCode, getStorageKey());
			this.partnerCode = partnerCode;
	}

	/**
	 * Like getTopUpRequestId, this reads the spending request id fresh on each call and turns
	 * empty into null.
	 */
	public String getSpendingRequestId() throws SSError
	{
		String requestId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_SPENDING", getStorageKey());
		return ((requestId == null) || (StringFormatUtil.isEmptyString(requestId))) ? null : requestId;
	}

	public void setSuperksUrl(String superksUrl) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_SUPERKS_URL", superksUrl, getStorageKey());
			this.superksUrl = superksUrl;
		
	}

	public String getBindCardRequestId() throws SSError
	{
		String requestId = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_TRX_REQUEST_ID",
			"SSMOBILEWALLETCORE_TRX_REQUEST_ID_BINDCARD", getStorageKey());
		return ((requestId == null) || (StringFormatUtil.isEmptyString(requestId))) ? null : requestId;
	}

	public void setPartnerId(String partnerId) throws SSError
	{
		StorageUtil.SharedPreferences.setString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_PARAM_PARTNER_ID", partnerId, getStorageKey());
			this.partnerId = partnerId;
		}

	/**
	 * This flag is stored separately from the retry count that isCdcvmBlocked uses.
	 * setWebCdcvmBlocked is the only place here that sets it.
	 */
	public boolean isWebCdcvmBlocked() throws SSError
	{
		if (StringFormatUtil.isEmptyString(webCdcvmBlocked))
		{
			webCdcvmBlocked = StorageUtil.SharedPreferences.getString("SSMOBILEWALLETCORE_USER",
				"KEY_USER_IS_WEB_CDCVM_BLOCKED", getStorageKey());
		}
		return Boolean.valueOf(webCdcvmBlocked);
	}

	/**
	 * Compares the stored wallet id ignoring case, without isWalletIdVerified's check on the
	 * secure key. An empty argument or an SSError gives false.
	 */
	public boolean isWalletIdMatch(String walletId)
	{
		boolean ret = false;

		try
		{
			if (!StringFormatUtil.isEmptyString(walletId) && walletId.equalsIgnoreCase(getWalletId()))
			{
				ret = true;
			}
		}
		catch (SSError e)
		{}

		return ret;
	}
}
