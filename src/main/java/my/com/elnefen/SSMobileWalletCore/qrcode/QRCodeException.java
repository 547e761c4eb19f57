package my.com.elnefen.SSMobileWalletCore.qrcode;

/**
 * Exception class for
 * {@link my.com.elnefen.SSMobileWalletCore.qrcode}Utils
 */
public class QRCodeException extends Exception {

	/** Message for Empty Root ID */
	public static final String ROOT_ID_EMPTY_MESSAGE = "Root ID cannot be empty!";
	/** Message for Root ID not numeric */
	public static final String ROOT_ID_NOT_NUMERIC_MESSAGE = "Root ID only can enter numeric value!";
	/** Message for Root ID out of range */
	public static final String ROOT_ID_RANGE_MESSAGE = "Root ID must be between %s";
	/** Message for Empty Value */
	public static final String VALUE_EMPTY_MESSAGE = "%s cannot be null/empty!";
	/** Unsupported Value */
	public static final String VALUE_UNSUPPORTED_MESSAGE = "%s not supported!";
	/** Message for Value Missing */
	public static final String MANDATORY_FIELD_MISSING_MESSAGE = "Mandatory field '%s' is missing!";
	/** Message for Field not numeric */
	public static final String FIELD_NOT_NUMERIC_MESSAGE = "Field '%s' only can enter numeric value!";
	/** Message for Field length exceed max length */
	public static final String FIELD_LENGTH_EXCEEDED_MESSAGE = "Field '%s' original length of '%s' exceed max length '%s'!";
	/** Message Unexpected System Error */
	public static final String UNEXPECTED_ERROR_MESSAGE = "System Unexpected Error!";
	/** Message for Template Item ID / Value cannot empty */
	public static final String TEMPLATE_ITEM_EMPTY_MESSAGE = "Template item ID / Value cannot be empty!";
	/** Message for Template Item ID out of range */
	public static final String TEMPLATE_ITEM_ID_RANGE_MESSAGE = "Template item ID must be between 00 & 99!";
	/** Message for Template Item UUID length cannot more than 32 */
	public static final String TEMPLATE_ITEM_UUID_LENGTH_MESSAGE = "Template item UUID field length cannot be more than 32!";
	/** Message for Template Item UUID cannot contain hyphen */
	public static final String TEMPLATE_ITEM_UUID_HYPHEN_MESSAGE = "Template item UUID cannot contain hyphen (-)!";
	/** Message for Template ID not numeric */
	public static final String TEMPLATE_ID_NOT_NUMERIC_MESSAGE = "Template id only can enter numeric value!";
	/** Message for Fixed and Percentage TIP field should empty */
	public static final String TIP_NO_VALUE_MESSAGE = "TIP when set as 01, Tip's Fixed & Percentage fields cannot contain value!";
	/** Message for Fixed TIP field should not empty */
	public static final String TIP_FIXED_EMPTY_MESSAGE = "TIP when set as 02, Tip's fixed field cannot be empty!";
	/** Message for TIP percentage field should not empty */
	public static final String TIP_PERCENTAGE_EMPTY_MESSAGE = "TIP when set as 03, Tip percentage field cannot be empty!";
	/** Message for parse line error */
	public static final String PARSE_LINE_ERROR_MESSAGE = "Parse QRCode error occur at line %s !";
	/** Message for unknown tag id */
	public static final String PARSE_UNKNOWN_ID_MESSAGE = "Parse QRCode alternate language exception, unknown ID %s ";
	/** Message for CRC checksum not match. */
	public static final String CRC_MISMATCH_MESSAGE = "CRC checksum not match !";
	
	/** Message for Mandatory Information . */
	public static final String MANDATORY_INFO_MISSING_MESSAGE = "Mandatory information missing !";

	/**
	 * Fixed so serialized instances keep deserializing after edits to this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for Exception with message.
	 * 
	 * @param message
	 *            message for Exception
	 */
	public QRCodeException(String message) {
		// Messages with %s above are templates filled by String.format before reaching here, e.g.
		// VALUE_EMPTY_MESSAGE with "QR CODE" gives "QR CODE cannot be null/empty!".
		// FIELD_LENGTH_EXCEEDED_MESSAGE takes three arguments: field, actual length, max length.
		super(message);
	}

	/**
	 * Constructor for Exception with message and throwable.
	 * 
	 * @param message
	 *            message for Exception
	 * @param cause
	 *            Throwable for Exception
	 */

	public QRCodeException(String message, Throwable cause) {
		// Used when wrapping a lower-level failure, such as the substring or number parsing error
		// in TlvCodec.splitTlv, so the cause stays attached.
		super(message, cause);
	}

}
