/*
 * Gathers internal constants: intent extra keys, activity request and result codes, timeouts,
 * config keys and locale codes. Extending SSMobileWalletSdkConstant makes every public error code
 * reachable through this class name too.
 */
package my.com.elnefen.SSMobileWalletSDK.common.internal;

import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkConstant;

/**
 * 
 * Constant to be used internally within this module only. 
 *
 */
public class InternalConstants extends SSMobileWalletSdkConstant
{
	public static final String WEBVIEW_SELECTED_CARD_ID = "Webview_Selected_Card_Id";
	public static final String WEBVIEW_MODE = "Webview_Mode";

	public static final int MAX_RETRY_COUNT = 10;
	public static final int OTP_LENGTH = 6;

	/**
	 * Same text as the logger name SdkRuntime passes to AndroidLoggerFactory.
	 */
	public static final String LOG_TAG = "SSMobileWalletSDK";
	/**
	 * 10*60*1000 is computed as an int and widened to long, giving 600000 ms (ten minutes), well
	 * inside int range; the two constants below work the same way, giving 300000 and 60000.
	 */
	public static final long SESSION_TIMEOUT_MS = 10*60*1000;
	public static final int ONE_SECOND_MS = 1000;
	/**
	 * The request codes 1002, 1003 and 1011 all differ, so an activity result can be matched to
	 * the screen that was opened; any new request code must differ from all three.
	 */
	public static final int REQUEST_CODE_BIND_CARD = 1002;
	public static final int REQUEST_CODE_WEBVIEW = 1003;
	public static final int TIMEOUT_MS_LONG = 10000;
	
	public static final long FIVE_MINUTES_MS = 5 * 60 * 1000;
	public static final long ONE_MINUTE_MS   = 1 * 60 * 1000;

	//Config and Locale related
	public static final String CONFIG_KEY           = "config";
	public static final String APPLICATION_KEY_NAME = "applicationKey";
	public static final String DESIGN_KEY           = "design";
	public static final String LOCALE_EN            = "en";
	public static final String LOCALE_MS            = "ms";

    /**
     * These result values belong to this SDK's own scheme: Android's Activity uses -1 for OK and 0
     * for canceled, so values from the two schemes must not be compared with each other.
     */
    public static final int    RESULT_OK_CODE                 	    = 0;
    public static final int    RESULT_CANCELED_CODE				= -1;
    public static final int    RESULT_ERROR_CODE				    = -2;

	public static final int REQUEST_CODE_CDCVM    = 1011;

	public static final String OTP_IS_SUCCESS_INTENT 		            = "Otp_Is_Success_Intent";
	public static final String CDCVM_VIEW_TYPE_INTENT                   = "CDCVM_View_Type_Intent";

	public static final String BIND_CARD_TYPE_MODE                      = "Bind_Card_Type_Mode";
	public static final String BIND_CARD_WALLET_ID                      = "Bind_Card_Wallet_Id";
	public static final String BIND_CARD_PROFILE_ID                     = "Bind_Card_Profile_Id";
	public static final String BIND_CARD_PAN_NUMBER                     = "Bind_Card_Pan_Number";
	public static final String BIND_CARD_DEBIT_CREDIT_CARD_ID           = "Bind_Card_DebitCredit_Card_Id";

	public static final String WEBVIEW_DATA_INTENT                      = "Webview_Data_Intent";
	public static final String WEBVIEW_BASE_URL_INTENT                  = "Webview_Base_Url_Intent";
}
