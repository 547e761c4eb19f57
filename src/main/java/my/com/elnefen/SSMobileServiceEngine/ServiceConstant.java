package my.com.elnefen.SSMobileServiceEngine;

public final class ServiceConstant {

    public static final String SERVICE_MODULE_NAME = "SSMobileServiceEngine";

    public static final String SSMOBILE_ERROR_CODE_INVALID_APP_VERSION_EXCEPTION = "5020"; // Invalid App Version
    public static final String SSMOBILE_ERROR_CODE_INVALID_SESSION_EXCEPTION = "9999"; // InvalidSessionException
    public static final String SSMOBILE_ERROR_CODE_SESSION_TIMEOUT_EXCEPTION = "2002"; // SessionTimeOutException
    public static final String SSMOBILE_ERROR_CODE_SERVER_UNEXPECTED_EXCEPTION = "9996"; // Server Unexpected Exception
    public static final String SSMOBILE_ERROR_CODE_UNRECOVERABLE_EXCEPTION = "1002";
    public static final String SSMOBILE_ERROR_CODE_MOBILE_UNEXPECTED_EXCEPTION = "9994"; // Mobile Unexpected Exception

    // SDK library Info.
    public static final String LIB_COPYRIGHT = "Example Corp";

    private ServiceConstant() {
		// Disable default constructor.
        // With the default constructor there is no way to prevent coder from create object from this class.
        // Making explicit constructor protected/private prevent coder from creating object from such class.
    }
}
