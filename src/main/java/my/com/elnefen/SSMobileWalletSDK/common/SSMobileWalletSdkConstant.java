/*
 * Holds the public string constants the wallet SDK exposes: its version text, an error domain and
 * error codes grouped by the area that raises them. Every code is a String, not an int, so codes
 * must be compared with equals rather than ==. No two constants here share a value, and a new code
 * has to be checked against every group, since the groups are not laid out in numeric order.
 */
package my.com.elnefen.SSMobileWalletSDK.common;

public class SSMobileWalletSdkConstant 
{
    /**
     * String.valueOf turns the int literal into the text "11102", which SdkRuntime.initialize
     * prints in its startup log line.
     */
    public static final String WALLET_SDK_VERSION = String.valueOf ( 11102 );

    // Wallet error domain
	public static final String WALLET_ERROR_DOMAIN 									= "SSMobileWalletSdkErrorDomain";

	// CDCVM Setup / Verification / Resetting related errors 
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_PIN_HAS_BEEN_SETUP 	= "80100";
	/**
	 * CDCVM codes run from 80100 to 80104 in declaration order, so the next free value in this
	 * block is 80105.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_PIN_HAS_NOT_BEEN_SETUP = "80101";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_MAX_RETRY_REACHED	 	= "80102";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_BLOCKED			 	= "80103";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_CDCVM_NOT_PERFORMED = "80104";

	// Input param related errors
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PARAM_VALUE 		= "80001";
	/**
	 * Input codes fill 80001 to 80011 with no gaps; 80000, declared further down as
	 * ACTION_NOT_PERMITTED, sits just below this block.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_WALLET_ID 			= "80002";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_CARD_ID 			= "80003";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BARCODE_DATA 		= "80004";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_AMOUNT_EMV_FORMAT	= "80005";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_PROFILE_ID 	        = "80006";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_EMAIL_ADDRESS		= "80007";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT 	    = "80008";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TRANSACTION_FEATURE_NOT_SUPPORTED = "80009";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_ACCOUNT_FEATURE_NOT_SUPPORTED       = "80010";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_BALANCE_AMOUNT_FOR_TRANSFER = "80011";

	// GMS & Location Service
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_GOOGLE_PLAY_SERVICES_NEED_UPDATE = "9952";
	/**
	 * Location codes are declared out of numeric order: 9952 comes first, then 9950 and 9951. Mock
	 * location, 9953, is declared in a later group, so only the values, not the layout, show which
	 * numbers are taken.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_LOCATION_PERMISSION_DISABLED     = "9950";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_LOCATION_SERVICE_DISABLED        = "9951";

	// Fingerprint Service Setup
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_SUPPORTED                 = "9955";
	/**
	 * Fingerprint codes occupy 9955 to 9959, leaving 9954 unused between them and the location
	 * codes.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_ENROLLED                  = "9956";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_NOT_ENABLED_KEYGUARD_SECURED = "9957";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_KEY_INVALIDATED              = "9958";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_FINGERPRINT_UNEXPECTED_EXCEPTION         = "9959";

	// Other input param related errors
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_ACTION_NOT_PERMITTED		        = "80000";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_MOCK_LOCATION_DETECTED		        = "9953";

	// Server Errors
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_MOBILE_UNEXPECTED_EXCEPTION		= "9994";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_SERVER_UNEXPECTED_EXCEPTION		= "9996";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_HASH					= "9999";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_SESSION_TIMEOUT_EXCEPTION		= "2002";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_INVALID_APP_VERSION_EXCEPTION	= "5020";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_DEVICE_ROOTED					= "9990";	
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_UNRECOVERABLE_EXCEPTION		    = "1002";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_PROCESS_PAYLOAD_NULL			= "9301";		

	// Top Up specific error
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_CHECK_STATUS_BALANCE_EXCEED_MAX_LIMIT = "80200"; 
	/**
	 * Top-up codes continue the 802xx block started by the constant above, from 80200 through
	 * 80204.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_CHECK_STATUS_TRANSACTION_PENDING      = "80201";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_AMOUNT_EXCEED_BALANCE_MAX_LIMIT       = "80202";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_AMOUNT_BELOW_CARD_MIN                 = "80203";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_TOP_UP_SOURCE_INVALID_CARD_ID                = "80204";

	// Spending specific error
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_SPENDING_PASSTHROUGH_CHECK_STATUS_TRANSACTION_PENDING = "80400";
	/**
	 * Spending uses two separate hundreds, 80400 and 80500, while withdrawal below takes 80300 to
	 * 80302, so the hundreds digit does not follow the order the groups are declared in.
	 */
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_SPENDING_MISMATCH_TRANSACTION_REQUEST_ID              = "80500";

	// Withdrawal specific error
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_INSUFFICIENT_BALANCE = "80300";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_MAX_AMOUNT_EXCEEDED  = "80301";
	public static final String SSMOBILEWALLETSDK_ERROR_CODE_WITHDRAWAL_MISMATCH_TRANSACTION_REQUEST_ID = "80302";
}
