/*
 * Declares each consumer QR field with a display label, tag id, format code, maximum length and
 * mandatory flag, for use by the validation code. All eight constants use format "H", so their
 * maxLength is a byte count once the hex content is decoded: "CPV01" becomes a 10-character hex
 * string that decodes to 5 bytes, within PAYLOAD_FORMAT_INDICATOR's limit of 10.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation.template;

/*
 * static declaration of ConsumerQR DTO fields included format and maxLength 
 * information
 * 
 */
public enum ConsumerTemplateField {
	
	PAYLOAD_FORMAT_INDICATOR ("Payload Format","85","H",10,true),
	APPLICATION_TEMPLATE ("Application Template","61","H",99,false),
	ADF_NAME ("Application Definition File Name","4F","H",14,true),
	APPLICATION_PAN ("Application PAN","5A","H",38,true),	
	SS_RESERVED_STATIC_TEMPLATE ("Vendor Reserved Template 1","88","H",99,false),
	POINT_OF_INIT("Point of init", "01", "H", 4, false),
	QR_ENV("QR Environment Indicator", "02", "H", 2, false),
	SS_RESERVED_DYNAMIC_TEMPLATE("Vendor Reserved Template 2", "89", "H", 99, false);
	
	private String label;
	private String id;
	private String format;
	private int maxLength;
	private boolean mandatory;
	
	
	/**
	 * Argument order is label, id, format, maxLength, mandatory, matching MerchantTemplateField.
	 */
	private  ConsumerTemplateField(final String label,final String id,final String format,final int maxLength,final boolean mandatory){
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
