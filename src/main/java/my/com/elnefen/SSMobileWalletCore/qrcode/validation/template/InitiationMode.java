/*
 * Maps each merchant point-of-initiation code to a description: "11" for static and "12" for
 * dynamic merchant QR codes.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation.template;

/**
 *  list of point of initiation modes for the QR code.
 *
 */
public enum InitiationMode {

	MERCHANT_STATIC("11", "Static QR code provided by merchant"),
	MERCHANT_DYNAMIC("12", "Dynamic QR code provided by merchant");
	
	private String id;
	private String description;
	
	private InitiationMode(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	/**
	 * Enum constants are single shared instances, so a setter call changes the value seen by every
	 * user of that constant.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
