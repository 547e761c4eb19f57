/*
 * Describes each field a merchant QR code can hold: a display label used in error messages, its
 * tag, a format code, a maximum content length and a mandatory flag. The top-level fields have
 * distinct tags or tag ranges. The alternate language and additional data entries reuse tags 00 to
 * 09, which are unique only within their template, and MerchantQrCodec compares them only against
 * that template's content. MerchantQrCodec reads these values both to validate fields when
 * encoding and to match tags when decoding.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation;

/**
 * Each constant's getters feed FieldValidator during encoding, and getTag also drives the matching
 * of tags during decoding.
 */
public enum QrFieldId {
    /**
     * The two range tags, "26~51" and "80~91", are split on "~" by MerchantQrCodec into inclusive
     * numeric bounds. They are never matched as literal tags, so changing the separator or the
     * format breaks decoding of those templates. The CRC entry's maximum length of 4 matches the
     * four-character checksum that encoding writes and that decoding strips from the end.
     */
    PAYLOAD_FORMAT("Payload Format", "00", "N", 2, true), POINT_OF_INITIATION("Point of Initiation", "01", "N", 2, false), MERCHANT_ACCOUNT_INFO(
            "Merchant Account Template", "26~51", "A", 99, true), MERCHANT_CATEGORY_CODE("Merchant Category Code", "52",
                    "N", 4, true), TRANSACTION_CURRENCY("Transaction Currency", "53", "N", 3,
                            true), TRANSACTION_AMOUNT("Transaction Amount", "54", "A", 13,
                                    false), TIP_INDICATOR("Tip/Convenience Fee Indicator", "55", "N", 2,
                                            false), TIP_FIXED("Tip/Convenience Fee Fixed", "56", "A", 13,
                                                    false), TIP_PERCENTAGE("Tip/Convenience Percentage", "57", "A", 5,
                                                            false), COUNTRY_CODE("Country Code", "58", "A", 2,
                                                                    true), MERCHANT_NAME("Merchant Name", "59", "A", 25,
                                                                            true), MERCHANT_CITY("Merchant City", "60",
                                                                                    "A", 15,
                                                                                    true), POSTAL_CODE("Postal Code",
                                                                                            "61", "A", 10,
                                                                                            false), ADDITIONAL_DATA_TEMPLATE(
                                                                                                    "Additional Data Template",
                                                                                                    "62", "S", 99,
                                                                                                    false), CRC(
                                                                                                            "Cyclic Redundancy Check",
                                                                                                            "63", "A",
                                                                                                            4,
                                                                                                            true), MERCHANT_ALT_LANG_TEMPLATE(
                                                                                                                    "Merchant Alternate Language Template",
                                                                                                                    "64",
                                                                                                                    "S",
                                                                                                                    99,
                                                                                                                    false), UNRESERVED(
                                                                                                                            "Unreserved Template",
                                                                                                                            "80~91",
                                                                                                                            "S",
                                                                                                                            99,
                                                                                                                            false),

    // Alternate Language Template
    ALT_LANG("Alternate Language", "00", "S", 99, false), ALT_MERCHANT_NAME("Alternate Merchant Name", "01", "S", 99,
            false), ALT_MERCHANT_CITY("Alternate Merchant City", "02", "S", 99, false),

    // Additional Data Template
    ADD_BILL_NUMBER("Bill Number", "01", "A", 25, false), ADD_MOBILE_NUMBER("Mobile Number", "02", "A", 25,
            false), ADD_STORE_LABEL("Store Label", "03", "A", 25, false), ADD_LOYALTY_NUMBER("Loyalty Number", "04",
                    "A", 25, false), ADD_REFERENCE_LABEL("Reference Label", "05", "A", 25,
                            false), ADD_CUSTOMER_LABEL("Customer Label", "06", "A", 25,
                                    false), ADD_TERMINAL_LABEL("Terminal Label", "07", "A", 25,
                                            false), ADD_PURPOSE_OF_TRANSACTION("Purpose of Transaction", "08", "A", 25,
                                                    false), ADD_CONSUMER_DATA_REQUEST("Consumer Data Request", "09", "A",
                                                            3, false);

    private String label;
    /**
     * Either a two-digit tag, compared as a string, or a "first~last" range; a single-digit tag
     * would break the two-character slicing in parseObject and splitFields.
     */
    private String tag;
    /**
     * The format code is passed unchanged to FieldValidator.validateNumericField and
     * validateFieldLength, which interpret it.
     */
    private String format;
    /**
     * The upper limit on content length given to FieldValidator.validateFieldLength; 99 is also
     * the largest length that two length digits can express.
     */
    private int maxLength;
    /**
     * Passed to FieldValidator.checkMandatoryField, whose result decides whether encodeField
     * writes the field or returns an empty string.
     */
    private boolean mandatory;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances and
     * no caller can add a field definition at run time.
     */
    private QrFieldId(String label, String tag, String format, int maxLength, boolean mandatory) {
        this.label = label;
        this.tag = tag;
        this.format = format;
        this.maxLength = maxLength;
        this.mandatory = mandatory;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getFormat() {
        return format;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMandatory() {
        return mandatory;
    }

}
