/*
 * Declares each merchant QR field with a display label, tag id, format code, maximum length and
 * mandatory flag, for use by FieldValidator. An id of the form "low~high" names a root-id range
 * that validateRootId splits on "~"; other ids are single two-character tags. Ids repeat across
 * constants, so an id alone does not identify one; "01", for example, belongs to
 * POINT_OF_INITIATION, ALT_MERCHANT_NAME and ADD_BILL_NUMBER.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation.template;

/*
 * static declaration of MerchantQR DTO fields included format and maxLength 
 * information
 * 
 */
public enum MerchantTemplateField {
	
	/**
	 * Only format "N" gets the digits-only check in validateNumericField; "A" and "S" fields are
	 * checked for length alone.
	 */
	PAYLOAD_FORMAT("Payload Format","00","N",2,true),
	POINT_OF_INITIATION ("Point of Initiation","01","N",2,false),
	MERCHANT_ACCOUNT_INFO("Merchant Account Template","26~51","A",99,true),
	MERCHANT_CATEGORY_CODE("Merchant Category Code","52","N",4,true),
	TRANSACTION_CURRENCY("Transaction Currency","53","N",3,true),
	/**
	 * Format "A" lets amounts carry a decimal point; "25.78" uses 5 of its 13 characters.
	 */
	TRANSACTION_AMOUNT("Transaction Amount","54","A",13,false),
	TIP_INDICATOR("Tip/Convenience Fee Indicator","55","N",2,false),
	TIP_FIXED("Tip/Convenience Fee Fixed","56","A",13,false),
	TIP_PERCENTAGE("Tip/Convenience Percentage","57","A",5,false),
	COUNTRY_CODE("Country Code","58","A",2,true),
	/**
	 * Limits are character counts, so "Sample Merchant ABC" (19 characters) fits under 25.
	 */
	MERCHANT_NAME("Merchant Name","59","A",25,true),
	MERCHANT_CITY("Merchant City","60","A",15,true),
	POSTAL_CODE("Postal Code","61","A",10,false),
	ADDITIONAL_DATA_TEMPLATE("Additional Data Template","62","S",99,false),
	CRC("Cyclic Redundancy Check","63","A",4,true),
	MERCHANT_ALT_LANG_TEMPLATE("Merchant Alternate Language Template","64","S",99,false),	
	UNRESERVED("Unreserved Template","80~91","S",99,false),	
	ALT_LANG("Alternate Language","00","S",99,false),
	ALT_MERCHANT_NAME("Alternate Merchant Name","01","S",99,false),
	ALT_MERCHANT_CITY("Alternate Merchant City","02","S",99,false),
	
	ADD_BILL_NUMBER ("Bill Number","01","A",25,false),
	ADD_MOBILE_NUMBER("Mobile Number","02","A",25,false),
	ADD_STORE_LABEL("Store Label","03","A",25,false),
	ADD_LOYALTY_NUMBER("Loyalty Number","04","A",25,false),
	ADD_REFERENCE_LABEL("Reference Label","05","A",25,false),
	ADD_CUSTOMER_LABEL ("Customer Label","06","A",25,false),
	ADD_TERMINAL_LABEL("Terminal Label","07","A",25,false),
	ADD_PURPOSE_OF_TRANSACTION("Purpose of Transaction","08","A",25,false),
	/**
	 * Limit of 3, which the sample value "010" fills exactly.
	 */
	ADD_CONSUMER_DATA_REQUEST("Consumer Data Request","09","A",3,false);
	
	private String label;
	private String id;
	private String format;
	private int maxLength;
	private boolean mandatory;
	
	
	private  MerchantTemplateField(final String label,final String id,final String format,final int maxLength,final boolean mandatory){
		this.label = label;
		this.id = id;
		this.format = format;
		this.maxLength = maxLength;
		this.mandatory = mandatory;
	}
	
	public String getLabel(){
		return label;
	}
	
	public String getId(){
		return id;
	}
	
	public String getFormat(){
		return format;
	}
	
	public int getMaxLength(){
		return maxLength;
	}
	
	public boolean isMandatory(){
		return mandatory;
	}	
}
