package my.com.elnefen.SSMobileWalletCore.qrcode.validation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.elnefen.SSMobileUtilEngine.codec.Base64;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.QRObject;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.TemplateItem;
import my.com.elnefen.SSMobileWalletCore.qrcode.validation.template.ConsumerTemplateField;

/**
 * class for encode/decode data structure for Consumer.
 */
public class TlvCodec {

    /**
     * Created lazily by getInstance; besides this field the codec holds no state, so one instance
     * serves all calls.
     */
    private static TlvCodec INSTANCE;

    /**
     * Concat length calculation with its value
     * 
     * @param id       as a String
     * @param value    as a String
     * @return String QR code string.
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private String encodeTlv(String id, String value) throws QRCodeException {
        // Decimal character count, left-padded to two digits: a 7-character value gives "07", a
        // 123-character one gives "123". Used for dynamic template items, whose lengths are parsed
        // back as decimal.
        String lengthString = String.format("%2s", value.length()).replace(' ', '0');
        FieldValidator.validateIdLength(lengthString);
        return concatTlv(id, lengthString, value);
    }

    /**
     * Length calculation based on length Type and concat with its value
     * 
     * @param id as a String
     * @param value as a String
     * @param lenType as a String - H
     * @return String QR code string.
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private String encodeTlvWithLengthType(String id, String value, String lenType) throws QRCodeException {
        String lengthString = "";
        if (lenType.equals("H")) {
            // For format "H" the length is the byte count of a hex value, half its character
            // count, written through HexUtil.fromInt: 20 hex characters give 10. The pad-and-parse
            // step leaves the number unchanged. Decoding reads these lengths as two hex digits and
            // doubles them.
            lengthString = HexUtil.fromInt(Integer.parseInt(String.format("%2s", (value.length() / 2)).replace(' ', '0')));
        } else {
            lengthString = String.format("%2s", value.length()).replace(' ', '0');
        }
        FieldValidator.validateIdLength(lengthString);
        return concatTlv(id, lengthString, value);
    }

    /**
     * Construct TLV for a consumer template field.
     * 
     * @param templateField  Qr code field {@link my.com.elnefen.SSMobileWalletCore.qrcode.validation.template.ConsumerTemplateField}
     * @param templateValue as a String
     * @return String construct TLV
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private String encodeValidatedTag(ConsumerTemplateField templateField, String templateValue) throws QRCodeException {
        String tlvString = "";
        // When checkMandatoryField returns false the tag is left out and an empty string comes
        // back; otherwise the value is checked for format and max length before its length is
        // computed.
        if (FieldValidator.checkMandatoryField(templateField.isMandatory(), templateField.getLabel(), templateValue)) {
            FieldValidator.validateNumericField(templateField.getFormat(), templateField.getLabel(), templateValue);
            FieldValidator.validateFieldLength(templateField.getMaxLength(), templateField.getFormat(), templateField.getLabel(), templateValue);
            String lengthString = "";
            if (templateField.getFormat().equals("H")) {
                lengthString = HexUtil.fromInt(Integer.parseInt(String.format("%2s", (templateValue.length() / 2)).replace(' ', '0')));
            } else {
                lengthString = String.format("%2s", templateValue.length()).replace(' ', '0');
            }
            FieldValidator.validateIdLength(lengthString);
            tlvString = concatTlv(templateField.getId(), lengthString, templateValue);
        }
        return tlvString;
    }

    /**
     * Construct TLV for consumer template items.
     * 
     * @param templateField Qr code field {@link my.com.elnefen.SSMobileWalletCore.qrcode.validation.template.ConsumerTemplateField}
     * @param templateItems Map of Qr code field {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.TemplateItem}
     * @return String construct TLV
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private String encodeTemplates(ConsumerTemplateField templateField, Map<String, List<TemplateItem>> templateItems) throws QRCodeException {
        String encode = "";
        String mainItem = "";
        // Kept across entries: an entry without items re-encodes the previous entry's items
        String encodeString = "";
        // One TLV per map entry, each under templateField's ID, in the map's iteration order; a
        // HashMap gives no fixed order across entries.
        for (Map.Entry<String, List<TemplateItem>> entry : templateItems.entrySet()) {
            String id = entry.getKey();
            List<TemplateItem> toEncodeObjects = entry.getValue();
            if ((toEncodeObjects != null) && !toEncodeObjects.isEmpty()) {
                encodeString = "";
                for (TemplateItem toEncodeObject : toEncodeObjects) {
                    encodeString += encodeTlv(toEncodeObject.getId(), toEncodeObject.getContent());
                }
            }
            // Reset per entry so each entry contributes exactly one wrapped TLV.
            mainItem = "";
            mainItem += encodeValidatedTag(templateField, encodeString);
            encode += mainItem;
        }
        return encode;
    }

    /**
     * Get TlV Codec instance
     *
     * @return instance of {@link my.com.elnefen.SSMobileWalletCore.qrcode.validation.TlvCodec}
     */
    public static final TlvCodec getInstance() {
        if(INSTANCE == null)
            INSTANCE = new TlvCodec();
        return INSTANCE;
    }

    /**
     * Get consumer fields from QR content
     *
     * @param tlvCodes    content of each TLV parsed from QR content
     * @param qrContent   QR content
     * @return {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private ConsumerQRDTO parseConsumerFields(List<String> tlvCodes, String qrContent) throws QRCodeException {
        // Unknown top-level IDs are skipped without error, while an unknown ID inside the
        // application or static template throws QRCodeException.
        ConsumerQRDTO consumerQRCode = new ConsumerQRDTO();

        /** Items for template calculation **/
        Map<String, List<TemplateItem>> ssReservedDynamicTemplateMap = new HashMap<String, List<TemplateItem>>();

        for (String tlvCode : tlvCodes) {
            QRObject qrObj = parseTlvObject(tlvCode, true);

            /** To check if the ID is PAYLOAD_FORMAT_INDICATOR **/
            if (qrObj.getId().equalsIgnoreCase(ConsumerTemplateField.PAYLOAD_FORMAT_INDICATOR.getId())) {
                consumerQRCode.setPayloadFormatIndicator(qrObj.getContent());
            }

            /** To check if the ID is APPLICATION_TEMPLATE **/
            if (qrObj.getId().equalsIgnoreCase(ConsumerTemplateField.APPLICATION_TEMPLATE.getId())) {
                // Inner TLVs use the same hex byte lengths as the top level; a malformed inner
                // sequence throws from splitTlv.
                List<String> applicationTemplates = splitTlv(qrObj.getContent(), true);
                if ((applicationTemplates != null) && !applicationTemplates.isEmpty()) {
                    for (String applicationTemplate : applicationTemplates) {
                        QRObject applicationTemplateObject = parseTlvObject(applicationTemplate, true);
                        /** To check if the ID is ADF_NAME **/
                        if (applicationTemplateObject.getId().equalsIgnoreCase(ConsumerTemplateField.ADF_NAME.getId())) {
                            consumerQRCode.setApplicationLabel(applicationTemplateObject.getContent());
                        }

                        /** To check if the ID is APPLICATION_PAN **/
                        else if (applicationTemplateObject.getId().equalsIgnoreCase(ConsumerTemplateField.APPLICATION_PAN.getId())) {
                            consumerQRCode.setApplicationPan(applicationTemplateObject.getContent());
                        } else {
                            throw new QRCodeException(String.format(QRCodeException.PARSE_UNKNOWN_ID_MESSAGE, applicationTemplateObject.getId()));
                        }
                    }
                }
            }

            /** To check if the ID is SS_RESERVED_STATIC_TEMPLATE **/
            if (qrObj.getId().equalsIgnoreCase(ConsumerTemplateField.SS_RESERVED_STATIC_TEMPLATE.getId())) {

                List<String> ssReservedStaticTemplates = splitTlv(qrObj.getContent(), true);
                if ((ssReservedStaticTemplates != null) && !ssReservedStaticTemplates.isEmpty()) {
                    for (String ssReservedStaticTemplate : ssReservedStaticTemplates) {
                        // Static template IDs are compared case-sensitively with equals, unlike
                        // the top-level and application template IDs, which use equalsIgnoreCase.
                        QRObject ssReservedStaticTemplateObject = parseTlvObject(ssReservedStaticTemplate, true);

                        /** To check if the ID is POINT_OF_INIT **/
                        if (ssReservedStaticTemplateObject.getId().equals(ConsumerTemplateField.POINT_OF_INIT.getId())) {
                            consumerQRCode.setSsReservedPointOfInit(ssReservedStaticTemplateObject.getContent());
                        }

                        /** To check if the ID is QR_ENV **/
                        else if (ssReservedStaticTemplateObject.getId().equals(ConsumerTemplateField.QR_ENV.getId())) {
                            consumerQRCode.setSsReservedQREnvIndicator(ssReservedStaticTemplateObject.getContent());
                        } else {
                            throw new QRCodeException(String.format(QRCodeException.PARSE_UNKNOWN_ID_MESSAGE, ssReservedStaticTemplateObject.getId()));
                        }
                    }
                }
            }

            /** To check if the ID is SS_RESERVED_DYNAMIC_TEMPLATE **/
            if (qrObj.getId().equalsIgnoreCase(ConsumerTemplateField.SS_RESERVED_DYNAMIC_TEMPLATE.getId())) {
                // Dynamic template items use decimal character lengths, matching encodeTlv on the
                // encode side, while the outer tag carried a hex byte length.
                List<String> ssReservedDynamicTemplates = splitTlv(qrObj.getContent(), false);
                if ((ssReservedDynamicTemplates != null) && !ssReservedDynamicTemplates.isEmpty()) {
                    List<TemplateItem> items = new ArrayList<TemplateItem>();
                    for (String ssReservedDynamicTemplate : ssReservedDynamicTemplates) {
                        QRObject ssReservedDynamicTemplateObject = parseTlvObject(ssReservedDynamicTemplate, false);

                        TemplateItem item = new TemplateItem();
                        item.setId(ssReservedDynamicTemplateObject.getId());
                        item.setContent(ssReservedDynamicTemplateObject.getContent());
                        items.add(item);
                    }
                    // Keyed by the outer tag ID, so a repeated dynamic template tag replaces the
                    // earlier items; the DTO gets the map only when at least one tag had items.
                    ssReservedDynamicTemplateMap.put(qrObj.getId(), items);
                    consumerQRCode.setSsReservedDynamicTemplateMap(ssReservedDynamicTemplateMap);
                }
            }

        }
        return consumerQRCode;
    }

    /**
     * getting value from the parsed string.
     * 
     * @param tlvCode String fetched from QR code
     * @param byLength as a Boolean
     * @return {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.QRObject} with value set
     */
    private QRObject parseTlvObject(String tlvCode, Boolean byLength) {
        QRObject qrObj = new QRObject();

        // Expects at least four characters: two for the ID, two for the length. Example: byLength
        // true with length "0A" takes 20 characters of content; byLength false with "12" takes 12.
        // Input comes from splitTlv, which has already cut each entry to exactly this size.
        qrObj.setId(tlvCode.substring(0, 2));
        qrObj.setLen(tlvCode.substring(2, 4));
        Integer intLength = 0;
        if (byLength) {
            intLength = new BigInteger(qrObj.getLen(), 16).intValue() * 2;
        } else {
            intLength = Integer.parseInt(qrObj.getLen());
        }
        qrObj.setContent(tlvCode.substring(4, (4 + intLength)));
        return qrObj;
    }

    /**
     * Concat string
     * 
     * @param tagId id of the TLV
     * @param length length of the TLV field
     * @param value value of the TLV field
     * @return String contatenated string
     */
    private String concatTlv(String tagId, String length, String value) {
        return tagId.concat(length).concat(value);
    }

    /**
     * Construct the QR string
     * 
     * @param consumerQRCode an instance of {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
     * @return String of {@link my.com.elnefen.SSMobileWalletCore.qrcode}
     * @throws my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private String buildConsumerQR(ConsumerQRDTO consumerQRCode) throws QRCodeException {
        // Tag order is fixed: payload format indicator, application template, static template,
        // then dynamic templates.
        StringBuilder sb = new StringBuilder();
        
        // Goes through the mandatory check; encode fills in "CPV01" only when the indicator is
        // null, so an empty string is passed on unchanged.
        sb.append(encodeValidatedTag(ConsumerTemplateField.PAYLOAD_FORMAT_INDICATOR, consumerQRCode.getPayloadFormatIndicator()));
        String applicationTemplateItem = "";
        String applicationTemplate = "";
        
        if(!StringFormatUtil.isEmptyString(consumerQRCode.getApplicationLabel())){
            applicationTemplateItem = encodeTlvWithLengthType(ConsumerTemplateField.ADF_NAME.getId(), consumerQRCode.getApplicationLabel(), ConsumerTemplateField.ADF_NAME.getFormat());
            applicationTemplate += applicationTemplateItem;
        }
        
        if(!StringFormatUtil.isEmptyString(consumerQRCode.getApplicationPan())){
            applicationTemplateItem = encodeTlvWithLengthType(ConsumerTemplateField.APPLICATION_PAN.getId(), consumerQRCode.getApplicationPan(), ConsumerTemplateField.APPLICATION_PAN.getFormat());
            applicationTemplate += applicationTemplateItem;
        }
        
        // The outer application template is written only when at least one inner item was
        // produced; its own length is checked against APPLICATION_TEMPLATE's max length.
        if(!StringFormatUtil.isEmptyString(applicationTemplate)){
            applicationTemplate = encodeValidatedTag(ConsumerTemplateField.APPLICATION_TEMPLATE, applicationTemplate);
            sb.append(applicationTemplate);
        }
        
        String ssReservedStaticItem = "";
        String ssReservedStaticTemplate = "";
        
        if(!StringFormatUtil.isEmptyString(consumerQRCode.getSsReservedPointOfInit()))
        {
            ssReservedStaticItem = encodeTlvWithLengthType(ConsumerTemplateField.POINT_OF_INIT.getId(), consumerQRCode.getSsReservedPointOfInit(), ConsumerTemplateField.POINT_OF_INIT.getFormat());
            ssReservedStaticTemplate += ssReservedStaticItem;
        }
        
        if(!StringFormatUtil.isEmptyString(consumerQRCode.getSsReservedQREnvIndicator()))
        {
            ssReservedStaticItem = encodeTlvWithLengthType(ConsumerTemplateField.QR_ENV.getId(), consumerQRCode.getSsReservedQREnvIndicator(), ConsumerTemplateField.QR_ENV.getFormat());
            ssReservedStaticTemplate += ssReservedStaticItem;
        }
        
        // Same rule as the application template: no inner items, no outer tag.
        if(!StringFormatUtil.isEmptyString(ssReservedStaticTemplate)){
            ssReservedStaticTemplate = encodeValidatedTag(ConsumerTemplateField.SS_RESERVED_STATIC_TEMPLATE, ssReservedStaticTemplate);
            sb.append(ssReservedStaticTemplate);
        }
        
        // A null map writes no dynamic template, and an empty map writes nothing because the loop
        // has no entries.
        if (consumerQRCode.getSsReservedDynamicTemplateMap() != null)
            sb.append(encodeTemplates(ConsumerTemplateField.SS_RESERVED_DYNAMIC_TEMPLATE, consumerQRCode.getSsReservedDynamicTemplateMap()));
        String encodeString = sb.toString();
        // The whole TLV string is read as hex digits and turned into bytes before Base64, so IDs,
        // lengths and values together form one hex string; decode reverses these steps.
        return Base64.encodeToString(HexUtil.decode(encodeString));
    }

    /**
     * Split the QR content into individual TLVs.
     * 
     * @param content QR content
     * @param byLength as a Boolean
     * @return List list of TLV codes.
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    private List<String> splitTlv(String content, Boolean byLength) throws QRCodeException {

        int contentIndex = 0;

        int contentLength = content.length();

        List<String> tlvList = new ArrayList<String>();

        try {
            // Each pass takes a two-character ID, a two-character length, then the value. Example
            // with byLength true: "4F03A0B1C2" gives ID "4F", length "03", value "A0B1C2", that is
            // 3 bytes in 6 characters.
            while (contentIndex < contentLength) {
                String id = content.substring(contentIndex, contentIndex + 2);
                contentIndex += 2;
                String lenString = content.substring(contentIndex, contentIndex + 2);
                contentIndex += 2;
                Integer lenInt = 0;

                if (byLength) {
                    lenInt = new BigInteger(lenString, 16).intValue() * 2;
                } else {

                    lenInt = Integer.parseInt(lenString);
                }

                // Content ending mid-TLV, or a length running past the end, makes substring throw;
                // the catch turns that into QRCodeException.
                String value = content.substring(contentIndex, contentIndex + lenInt.intValue());
                contentIndex += lenInt.intValue();

                // The original length digits are kept, so each entry can be parsed again by
                // parseTlvObject with the same byLength.
                String contentCombined = concatTlv(id, lenString, value);

                tlvList.add(contentCombined);

            }

            return tlvList;
        } catch (Exception e) {
            // Reports contentIndex, the position reached when parsing failed, as the line number,
            // and keeps the cause.
            throw new QRCodeException(String.format(QRCodeException.PARSE_LINE_ERROR_MESSAGE, contentIndex), e);
        }
    }

    /**
     * Encode consumer QR object into QR string.
     * 
     * @param consumerQRCode an instance of {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
     * @return String of {@link my.com.elnefen.SSMobileWalletCore.qrcode}
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    public String encode(ConsumerQRDTO consumerQRCode) throws QRCodeException {

        if (consumerQRCode == null) {
            throw new QRCodeException(String.format(QRCodeException.VALUE_EMPTY_MESSAGE, MerchantQRDTO.class.getName()));
        }

        if (consumerQRCode.getPayloadFormatIndicator() == null) {
            // Changes the caller's DTO: the default is set on the object passed in.
            consumerQRCode.setPayloadFormatIndicator("CPV01");
        }
        
        return buildConsumerQR(consumerQRCode);

    }

    /**
     * Decode the QR string to Consumer QR object.
     * 
     * @param qrCodeString String of {@link my.com.elnefen.SSMobileWalletCore.qrcode}
     * @return {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
     * @throws QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
     */
    public ConsumerQRDTO decode(String qrCodeString) throws QRCodeException {

        if (StringFormatUtil.isEmptyString(qrCodeString)) {

            throw new QRCodeException(String.format(QRCodeException.VALUE_EMPTY_MESSAGE, "QR CODE"));

        }
        String content = "";
        try {
            // Base64 to bytes to hex text; from here on, top-level lengths are byte counts written
            // in hex.
            content = HexUtil.encodeToString(Base64.decode(qrCodeString));
        } catch (final Exception ex) {
            throw new QRCodeException(String.format(QRCodeException.PARSE_LINE_ERROR_MESSAGE, "QR CODE"));
        }

        // Catches input that Base64-decodes to no bytes.
        if (StringFormatUtil.isEmptyString(content)) {

            throw new QRCodeException(String.format(QRCodeException.VALUE_EMPTY_MESSAGE, "QR CODE"));

        }

        List<String> tlvCodes = splitTlv(content, true);

        if ((tlvCodes != null) && !tlvCodes.isEmpty()) {

            return parseConsumerFields(tlvCodes, content);
        } else {
            throw new QRCodeException(String.format(QRCodeException.VALUE_EMPTY_MESSAGE, "QR CODE"));
        }
    }
}
