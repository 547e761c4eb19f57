/*
 * Static checks for single QR fields: length against a maximum, digits-only content, presence of
 * mandatory values, two-digit template item ids and root ids within a "low~high" range. Each
 * method either returns normally or throws QRCodeException with a field-specific message. The
 * format and range arguments correspond to the codes and ids declared in MerchantTemplateField and
 * ConsumerTemplateField.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation;

import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException;

/**
 * validate different aspect of a qr code field
 *
 */
public abstract class FieldValidator {
	
	/**
	 * Template item id whose content is treated as a UUID and held to extra length and hyphen
	 * rules.
	 */
	private static final String uuidItemId = "00";
	
	/**
	 * For format "H" the limit applies to decoded bytes, so a 4-character hex string counts as 2;
	 * other formats count characters; format must be non-null.
	 */
	public static void validateFieldLength(int fieldMaxLength, String format, String fieldName, String fieldValue) throws QRCodeException {
		if(format.equals("H")) {
			if(HexUtil.decode(fieldValue).length > fieldMaxLength)
				throw new QRCodeException(String.format("Field '%s' original length of '%s' exceed max length '%s'!",
						fieldName, fieldValue.length(), fieldMaxLength));	
		} else {
			if(fieldValue.length() > fieldMaxLength)
				throw new QRCodeException(String.format("Field '%s' original length of '%s' exceed max length '%s'!",
						fieldName, fieldValue.length(), fieldMaxLength));		
		}
	}

	public static void validateIdLength(String id) throws QRCodeException {
		
		// Ids of up to 2 characters pass; longer ones fail with a generic error.
		if(id.length()>2) {
			throw new QRCodeException("System Unexpected Error!");
		}
		
	}

	public static void validateTemplateItem(String id, String content) throws QRCodeException {
		
		try {
			
			if(StringFormatUtil.isEmptyString(id) || StringFormatUtil.isEmptyString(content)){
				throw new QRCodeException("Template item ID / Value cannot be empty!");
			}else {			
				// The id is compared numerically here but textually below, so "0" passes this
				// range check yet skips the UUID rules that only "00" triggers.
				Integer reId = Integer.parseInt(id);
				if( reId<0 || reId>99)
					throw new QRCodeException("Template item ID must be between 00 & 99!");
			}
			if(id.equals(uuidItemId) && content.length() > 32)
				throw new QRCodeException("Template item UUID field length cannot be more than 32!");
			
			if(id.equals(uuidItemId) && content.indexOf("-")>=0)
				throw new QRCodeException("Template item UUID cannot contain hyphen (-)!");
			
		} catch (NumberFormatException e) {
			throw new QRCodeException("Template id only can enter numeric value!", e);
		}
		
	}

	public static void validateNumericField(String fieldFormat, String fieldName, String fieldValue) throws QRCodeException {
		
		// Only format "N" is checked; the pattern needs at least one digit, so an empty value also
		// fails.
		if("N".equals(fieldFormat)) {
			if(!fieldValue.matches("[0-9]+"))
				throw new QRCodeException(String.format("Field '%s' only can enter numeric value!", fieldName));
		}
	}
	
	public static boolean checkMandatoryField(boolean isFieldMandatory, String fieldName, String fieldValue) throws QRCodeException {
				
		if(StringFormatUtil.isEmptyString(fieldValue) && isFieldMandatory) 
			throw new QRCodeException(String.format("Mandatory field '%s' is missing!",
					fieldName));	
				
		// Returns false only for an optional field that is empty, telling the caller to skip it;
		// for example, optional with "" gives false, optional with "X" gives true.
		return (isFieldMandatory || !StringFormatUtil.isEmptyString(fieldValue));
		
	}
	
	public static void validateRootId(String rootIdRange, String fieldName, String rootIdValue) throws QRCodeException {

		// rootIdRange must be two integers joined by "~"; otherwise the split or parse throws
		// before the value is looked at.
		int lowerRange = Integer.parseInt(rootIdRange.split("~")[0]);
		int higherRange = Integer.parseInt(rootIdRange.split("~")[1]);
		
		if(StringFormatUtil.isEmptyString(rootIdValue))
			throw new QRCodeException("Root ID cannot be empty!");
		
		try {
			Integer reRootId = Integer.parseInt(rootIdValue);
			// Both bounds are inclusive: with "26~51", "26" and "51" pass while "52" throws.
			if(reRootId <lowerRange || reRootId>higherRange)				
				throw new QRCodeException(String.format("Root ID must be between %s",
						rootIdRange));
			
		} catch (NumberFormatException e) {
			throw new QRCodeException("Root ID only can enter numeric value!", e);
		}	

	}
}
