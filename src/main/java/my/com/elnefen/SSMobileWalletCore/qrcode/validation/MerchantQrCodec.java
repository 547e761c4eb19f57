/*
 * Converts between a MerchantQRDTO and a merchant payment QR string made of tag-length-value
 * fields: a two-character tag, a two-digit length and then that many characters of content. encode
 * fills in a default payload format, and buildQrString then writes the fields in a fixed order
 * through encodeField and encodeTemplate and appends a checksum field. decode cuts the string into
 * top-level fields with splitFields, and parseDto maps each field onto the DTO. On the way,
 * parseDto splits the nested templates again, checks the checksum, and requires that a checksum
 * field was present.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.QRObject;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.TemplateItem;

public class MerchantQrCodec {
    /**
     * The only payload format encode accepts, and the value it fills in when the DTO has none;
     * decode stores whatever tag 00 holds without comparing it to this.
     */
    private static final String DEFAULT_PAYLOAD_FORMAT = "01";
    /**
     * Tip indicator values that decide which tip fields buildQrString writes: 01 writes the
     * indicator alone, 02 adds the fixed amount, and 03 adds the percentage.
     */
    private static final String TIP_NO_VALUE_INDICATOR = "01";
    private static final String TIP_FIXED_INDICATOR = "02";
    private static final String TIP_PERCENTAGE_INDICATOR = "03";
    /**
     * Tag 63 with length 04; it is appended before the checksum is computed, so the checksum also
     * covers these four characters.
     */
    private static final String CRC_TAG_PREFIX = "63" + "04";

    /**
     * Builds one tag-length-value field with no format or mandatory checks on the content; only
     * the two-digit length is passed to validateIdLength. Example: id "59" with content "ABC"
     * gives "5903ABC".
     */
    private String formatWithLength(String id, String content) throws QRCodeException {
        // Left-pads the length to two characters, so 3 becomes "03"; content of 100 or more
        // characters gives a three-digit length, which validateIdLength then sees.
        String len = String.format("%2s", content.length()).replace(' ', '0');
        FieldValidator.validateIdLength(len);
        return joinFields(id, len, content);
    }

    private String joinFields(String id, String len, String content) {
        return id.concat(len).concat(content);
    }

    /**
     * Encodes a single field after running the mandatory, numeric and length checks from its
     * QrFieldId. When checkMandatoryField returns false, the result is an empty string, so the
     * caller appends nothing for that field.
     */
    private String encodeField(QrFieldId e, String content) throws QRCodeException {
        String ret = "";
        if (FieldValidator.checkMandatoryField(e.isMandatory(), e.getLabel(), content)) {
            FieldValidator.validateNumericField(e.getFormat(), e.getLabel(), content);
            FieldValidator.validateFieldLength(e.getMaxLength(), e.getFormat(), e.getLabel(), content);
            String len = String.format("%2s", content.length()).replace(' ', '0');
            FieldValidator.validateIdLength(len);
            ret = joinFields(e.getTag(), len, content);
        }
        return ret;
    }

    /**
     * Encodes each map entry as one outer field whose content is the concatenated inner fields.
     * Example: {"26": [("00","AB")]} gives inner "0002AB" and then "26060002AB". Entries come out
     * in the map's iteration order, so a HashMap gives no defined order of tags.
     */
    private String encodeTemplate(QrFieldId e, Map<String, List<TemplateItem>> maps) throws QRCodeException {
        String field = "";
        String templateContent = "";
        for (Map.Entry<String, List<TemplateItem>> entry : maps.entrySet()) {
            String templateId = entry.getKey();
            FieldValidator.validateRootId(e.getTag(), e.getLabel(), templateId);
            List<TemplateItem> list = entry.getValue();
            // Reset for each entry so that one template's items do not leak into the next; a null
            // or empty item list still emits the outer field with length "00".
            templateContent = "";
            if (list != null && !list.isEmpty()) {
                for (TemplateItem c : list) {
                    String id = c.getId();
                    String content = c.getContent();
                    FieldValidator.validateTemplateItem(id, content);
                    templateContent += formatWithLength(id, content);
                }
            }
            field += formatWithLength(templateId, templateContent);
        }
        return field;
    }

    private static MerchantQrCodec instance;

    /**
     * The codec keeps no per-call state, so one lazily created instance is shared; the null check
     * is not synchronized.
     */
    public static final MerchantQrCodec getInstance() {
        if (instance == null) {
            instance = new MerchantQrCodec();
        }
        return instance;
    }

    /**
     * Walks the top-level fields in order and sets the DTO property matching each tag; a repeated
     * tag overwrites the earlier value. Templates 62 and 64 are split again and accept only their
     * known sub-tags. Tags in the merchant account and unreserved ranges are kept as lists of
     * TemplateItem keyed by tag. The full string is needed for the checksum check.
     */
    private MerchantQRDTO parseDto(List<String> fields, String content) throws QRCodeException {
        MerchantQRDTO dto = new MerchantQRDTO();
        Map<String, List<TemplateItem>> merchantAccountMap = new HashMap<String, List<TemplateItem>>();
        Map<String, List<TemplateItem>> unreservedMap = new HashMap<String, List<TemplateItem>>();

        // The range tag "26~51" splits into 26 and 51, and each field's numeric tag is compared
        // against these bounds inclusively.
        String[] merchantAccountRange = QrFieldId.MERCHANT_ACCOUNT_INFO.getTag().split("~");
        Integer merchantAccountFirstId = Integer.parseInt(merchantAccountRange[0]);
        Integer merchantAccountLastId = Integer.parseInt(merchantAccountRange[1]);

        String[] unreservedRange = QrFieldId.UNRESERVED.getTag().split("~");
        Integer unreservedFirstId = Integer.parseInt(unreservedRange[0]);
        Integer unreservedLastId = Integer.parseInt(unreservedRange[1]);
        // Set only when a tag-63 field passes the checksum check; its absence is what the final
        // "Mandatory information missing" exception reports.
        boolean crcOk = false;
        for (String str : fields) {
            QRObject obj = parseObject(str);
            // A non-numeric tag makes Integer.parseInt throw NumberFormatException here rather
            // than a QRCodeException.
            Integer id = Integer.parseInt(obj.getId());
            if (obj.getId().equals(QrFieldId.PAYLOAD_FORMAT.getTag())) {
                dto.setPayloadFormatIndicator(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.POINT_OF_INITIATION.getTag())) {
                dto.setPointOfInit(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.MERCHANT_CATEGORY_CODE.getTag())) {
                dto.setMerchantCategoryCode(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.TRANSACTION_CURRENCY.getTag())) {
                dto.setTransactionCurrency(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.TRANSACTION_AMOUNT.getTag())) {
                dto.setTransactionAmount(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.TIP_INDICATOR.getTag())) {
                dto.setTip(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.TIP_FIXED.getTag())) {
                dto.setTipFixed(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.TIP_PERCENTAGE.getTag())) {
                dto.setTipPercentage(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.COUNTRY_CODE.getTag())) {
                dto.setCountryCode(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.MERCHANT_NAME.getTag())) {
                dto.setMerchantName(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.MERCHANT_CITY.getTag())) {
                dto.setMerchantCity(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.POSTAL_CODE.getTag())) {
                dto.setPostalCode(obj.getContent());
            }
            if (obj.getId().equals(QrFieldId.CRC.getTag())) {
                String crc = obj.getContent();
                // Assumes the checksum field is last and that its value is four characters long:
                // the checked data is everything except the final four characters, including the
                // "6304" prefix, as in buildQrString.
                String dataWithoutCrc = content.substring(0, content.length() - 4);
                String crcFromData = Crc16Checksum.calculate(dataWithoutCrc).replace(' ', '0');
                // Must format exactly as buildQrString does: left-padded to four, then spaces
                // replaced by zeros. Otherwise a valid code fails the comparison.
                if (!crc.equals(String.format("%4s", crcFromData).replace(' ', '0'))) {
                    throw new QRCodeException(String.format("CRC checksum not match !"));
                }
                crcOk = true;
            }
            // Additional data content is itself tag-length-value; any sub-tag other than 01 to 09
            // aborts decoding with a QRCodeException.
            if (obj.getId().equals(QrFieldId.ADDITIONAL_DATA_TEMPLATE.getTag())) {
                List<String> objs = splitFields(obj.getContent());
                if (objs != null && !objs.isEmpty()) {
                    for (String s : objs) {
                        QRObject additionalDataField = parseObject(s);
                        if (additionalDataField.getId().equals(QrFieldId.ADD_BILL_NUMBER.getTag())) {
                            dto.setAdBillNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_MOBILE_NUMBER.getTag())) {
                            dto.setAdMobileNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_STORE_LABEL.getTag())) {
                            dto.setAdStoreLabel(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_LOYALTY_NUMBER.getTag())) {
                            dto.setAdLoyaltyNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_REFERENCE_LABEL.getTag())) {
                            dto.setAdReferenceNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_CUSTOMER_LABEL.getTag())) {
                            dto.setAdCustomerNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_TERMINAL_LABEL.getTag())) {
                            dto.setAdTerminalNumber(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_PURPOSE_OF_TRANSACTION.getTag())) {
                            dto.setAdTransactionPurpose(additionalDataField.getContent());
                        } else if (additionalDataField.getId().equals(QrFieldId.ADD_CONSUMER_DATA_REQUEST.getTag())) {
                            dto.setAdConsumerData(additionalDataField.getContent());
                        } else {
                            throw new QRCodeException(String.format(
                                    "Parse QRCode alternate language exception, unknown ID %s ", additionalDataField.getId()));
                        }
                    }
                }
            }
            if (obj.getId().equals(QrFieldId.MERCHANT_ALT_LANG_TEMPLATE.getTag())) {
                List<String> objs = splitFields(obj.getContent());
                if (objs != null && !objs.isEmpty()) {
                    for (String s : objs) {
                        QRObject altLangField = parseObject(s);
                        if (altLangField.getId().equals(QrFieldId.ALT_LANG.getTag())) {
                            dto.setAltLang(altLangField.getContent());
                        } else if (altLangField.getId().equals(QrFieldId.ALT_MERCHANT_NAME.getTag())) {
                            dto.setAltLangMerchantName(altLangField.getContent());
                        } else if (altLangField.getId().equals(QrFieldId.ALT_MERCHANT_CITY.getTag())) {
                            dto.setAltLangMerchantCity(altLangField.getContent());
                        } else {
                            throw new QRCodeException(String.format(
                                    "Parse QRCode alternate language exception, unknown ID %s ", altLangField.getId()));
                        }
                    }
                }
            }
            // Merchant account templates keep their raw sub-fields in order; a template whose
            // content splits into nothing is not stored at all.
            if (id >= merchantAccountFirstId && id <= merchantAccountLastId) {
                List<String> merchantAccountFields = splitFields(obj.getContent());
                if (merchantAccountFields != null && !merchantAccountFields.isEmpty()) {
                    List<TemplateItem> merchantAccountItems = new ArrayList<TemplateItem>();
                    for (String s : merchantAccountFields) {
                        QRObject merchantAccountField = parseObject(s);
                        TemplateItem item = new TemplateItem();
                        item.setId(merchantAccountField.getId());
                        item.setContent(merchantAccountField.getContent());
                        merchantAccountItems.add(item);
                    }
                    // The same map object is stored on the DTO each time, so later templates added
                    // to it are also visible through the DTO.
                    merchantAccountMap.put(obj.getId(), merchantAccountItems);
                    dto.setMerchantAccountMap(merchantAccountMap);
                }
            }
            if (id >= unreservedFirstId && id <= unreservedLastId) {
                List<String> unreservedFields = splitFields(obj.getContent());
                if (unreservedFields != null && !unreservedFields.isEmpty()) {
                    List<TemplateItem> unreservedItems = new ArrayList<TemplateItem>();
                    for (String s : unreservedFields) {
                        QRObject unreservedField = parseObject(s);
                        TemplateItem item = new TemplateItem();
                        item.setId(unreservedField.getId());
                        item.setContent(unreservedField.getContent());
                        unreservedItems.add(item);
                    }
                    unreservedMap.put(obj.getId(), unreservedItems);
                    dto.setUnReservedMap(unreservedMap);
                }
            }
        } // end of for loop
        // Only the checksum field is required on decode; the other fields marked mandatory in
        // QrFieldId are not checked here.
        if (!crcOk) {
            throw new QRCodeException(String.format("Mandatory information missing !"));
        }
        return dto;
    }

    /**
     * Fields are emitted in a fixed order that is not ascending by tag: 00, 01, 26-51, 52, 58, 59,
     * 60, 61, 64, 54, 53, 55-57, 62, 80-91, then 63 last. The checksum must stay the final step.
     */
    private String buildQrString(MerchantQRDTO dto) throws QRCodeException {
        StringBuilder b = new StringBuilder();
        b.append(encodeField(QrFieldId.PAYLOAD_FORMAT, dto.getPayloadFormatIndicator()));
        b.append(encodeField(QrFieldId.POINT_OF_INITIATION, dto.getPointOfInit()));

        // A null merchant account map is rejected outright, while an empty map makes
        // encodeTemplate return an empty string and no tag 26 to 51 is written.
        if (dto.getMerchantAccountMap() == null) {
            throw new QRCodeException(
                    String.format("Mandatory field '%s' is missing!", QrFieldId.MERCHANT_ACCOUNT_INFO.getLabel()));
        }

        b.append(encodeTemplate(QrFieldId.MERCHANT_ACCOUNT_INFO, dto.getMerchantAccountMap()));
        b.append(encodeField(QrFieldId.MERCHANT_CATEGORY_CODE, dto.getMerchantCategoryCode()));
        b.append(encodeField(QrFieldId.COUNTRY_CODE, dto.getCountryCode()));
        b.append(encodeField(QrFieldId.MERCHANT_NAME, dto.getMerchantName()));
        b.append(encodeField(QrFieldId.MERCHANT_CITY, dto.getMerchantCity()));
        // Postal code is written only when non-empty, so encodeField's mandatory check never sees
        // an empty value for it.
        if (!StringFormatUtil.isEmptyString(dto.getPostalCode())) {
            b.append(encodeField(QrFieldId.POSTAL_CODE, dto.getPostalCode()));
        }

        // Sub-fields go through formatWithLength, which checks only the length digits; the joined
        // string is then checked as a whole against the template's limit of 99.
        String altLangStr = "";
        if (!StringFormatUtil.isEmptyString(dto.getAltLang())) {
            altLangStr += formatWithLength(QrFieldId.ALT_LANG.getTag(), dto.getAltLang());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAltLangMerchantName())) {
            altLangStr += formatWithLength(QrFieldId.ALT_MERCHANT_NAME.getTag(), dto.getAltLangMerchantName());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAltLangMerchantCity())) {
            altLangStr += formatWithLength(QrFieldId.ALT_MERCHANT_CITY.getTag(), dto.getAltLangMerchantCity());
        }
        if (!StringFormatUtil.isEmptyString(altLangStr)) {
            b.append(encodeField(QrFieldId.MERCHANT_ALT_LANG_TEMPLATE, altLangStr));
        }

        // Only null skips the amount; an empty string still reaches encodeField, where
        // checkMandatoryField decides what is written.
        if (dto.getTransactionAmount() != null) {
            b.append(encodeField(QrFieldId.TRANSACTION_AMOUNT, dto.getTransactionAmount()));
        }

        b.append(encodeField(QrFieldId.TRANSACTION_CURRENCY, dto.getTransactionCurrency()));
        // A tip value other than 01, 02 or 03 writes no tip fields at all, and neither do fixed or
        // percentage values without a tip indicator.
        if (dto.getTip() != null) {
            if (dto.getTip().equals(TIP_NO_VALUE_INDICATOR)) {
                if (!StringFormatUtil.isEmptyString(dto.getTipFixed())
                        || !StringFormatUtil.isEmptyString(dto.getTipPercentage())) {
                    throw new QRCodeException("TIP when set as 01, Tip's Fixed & Percentage fields cannot contain value!");
                }
                b.append(encodeField(QrFieldId.TIP_INDICATOR, dto.getTip()));
            } else if (dto.getTip().equals(TIP_FIXED_INDICATOR)) {
                if (StringFormatUtil.isEmptyString(dto.getTipFixed())) {
                    throw new QRCodeException("TIP when set as 02, Tip's fixed field cannot be empty!");
                }
                b.append(encodeField(QrFieldId.TIP_INDICATOR, dto.getTip()));
                b.append(encodeField(QrFieldId.TIP_FIXED, dto.getTipFixed()));
            } else if (dto.getTip().equals(TIP_PERCENTAGE_INDICATOR)) {
                if (StringFormatUtil.isEmptyString(dto.getTipPercentage())) {
                    throw new QRCodeException("TIP when set as 03, Tip percentage field cannot be empty!");
                }
                b.append(encodeField(QrFieldId.TIP_INDICATOR, dto.getTip()));
                b.append(encodeField(QrFieldId.TIP_PERCENTAGE, dto.getTipPercentage()));
            }
        }
        // Unlike the alternate language fields, each additional data sub-field is validated
        // against its own QrFieldId before the group is wrapped as tag 62.
        String adtStr = "";
        if (!StringFormatUtil.isEmptyString(dto.getAdBillNumber())) {
            adtStr += encodeField(QrFieldId.ADD_BILL_NUMBER, dto.getAdBillNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdMobileNumber())) {
            adtStr += encodeField(QrFieldId.ADD_MOBILE_NUMBER, dto.getAdMobileNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdStoreLabel())) {
            adtStr += encodeField(QrFieldId.ADD_STORE_LABEL, dto.getAdStoreLabel());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdLoyaltyNumber())) {
            adtStr += encodeField(QrFieldId.ADD_LOYALTY_NUMBER, dto.getAdLoyaltyNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdReferenceNumber())) {
            adtStr += encodeField(QrFieldId.ADD_REFERENCE_LABEL, dto.getAdReferenceNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdCustomerNumber())) {
            adtStr += encodeField(QrFieldId.ADD_CUSTOMER_LABEL, dto.getAdCustomerNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdTerminalNumber())) {
            adtStr += encodeField(QrFieldId.ADD_TERMINAL_LABEL, dto.getAdTerminalNumber());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdTransactionPurpose())) {
            adtStr += encodeField(QrFieldId.ADD_PURPOSE_OF_TRANSACTION, dto.getAdTransactionPurpose());
        }
        if (!StringFormatUtil.isEmptyString(dto.getAdConsumerData())) {
            adtStr += encodeField(QrFieldId.ADD_CONSUMER_DATA_REQUEST, dto.getAdConsumerData());
        }
        if (!StringFormatUtil.isEmptyString(adtStr)) {
            b.append(encodeField(QrFieldId.ADDITIONAL_DATA_TEMPLATE, adtStr));
        }

        // Unreserved templates are optional: a null map writes nothing.
        if (dto.getUnReservedMap() != null) {
            b.append(encodeTemplate(QrFieldId.UNRESERVED, dto.getUnReservedMap()));
        }

        // The prefix must be appended before the checksum is computed, and nothing may be appended
        // after the checksum, or decode's check on the last four characters fails.
        b.append(CRC_TAG_PREFIX);
        String dataStr = b.toString();
        dataStr = Crc16Checksum.calculate(dataStr).replace(' ', '0');

        // Pads the checksum to four characters with leading zeros; a three-character result "A1B"
        // becomes "0A1B".
        b.append(String.format("%4s", dataStr).replace(' ', '0'));
        return b.toString();
    }

    /**
     * Reads one field from its start: tag from characters 0 to 1, length from 2 to 3, then that
     * many content characters. Example: "5903ABC" gives id "59", len "03" and content "ABC". A
     * short or non-numeric input throws an unchecked exception from substring or parseInt.
     */
    private QRObject parseObject(String s) {
        QRObject obj = new QRObject();
        obj.setId(s.substring(0, 2));
        obj.setLen(s.substring(2, 4));
        Integer i = Integer.parseInt(obj.getLen());
        obj.setContent(s.substring(4, 4 + i.intValue()));
        return obj;
    }

    /**
     * Cuts a string into consecutive complete fields, each returned with its tag and length still
     * attached, so parseObject can read it again. Example: "000201010211" gives ["000201",
     * "010211"]. An empty string gives an empty list.
     */
    private List<String> splitFields(String m) throws QRCodeException {
        String s;
        String sLen;
        String sID;
        String sLenVal;
        int iLen;
        int i = 0;
        int length = m.length();
        List<String> components = new ArrayList<String>();
        while (i < length) {
            try {
                sID = m.substring(i, i + 2);
                i += 2;
                sLen = m.substring(i, i + 2);
                i += 2;
                iLen = Integer.parseInt(sLen);
                sLenVal = m.substring(i, i + iLen);
                i += iLen;
            } catch (Exception ex) {
                // The reported position is the character offset reached, after any partial advance
                // past the tag or length, not a line number.
                throw new QRCodeException(String.format("Parse QRCode error occur at line %s !", i), ex);
            }
            s = sID.concat(sLen).concat(sLenVal);
            components.add(s);
        }
        return components;
    }

    /**
     * Fills a missing payload format with "01" on the caller's DTO itself, then rejects any other
     * value before building the string.
     */
    public String encode(MerchantQRDTO dto) throws QRCodeException {
        if (dto == null) {
            throw new QRCodeException(String.format("%s cannot be null/empty!", MerchantQRDTO.class.getName()));
        }
        if (dto.getPayloadFormatIndicator() == null) {
            dto.setPayloadFormatIndicator(DEFAULT_PAYLOAD_FORMAT);
        }
        if (!dto.getPayloadFormatIndicator().equals(DEFAULT_PAYLOAD_FORMAT)) {
            throw new QRCodeException(String.format("%s not supported!", "Payload Format Indicator"));
        }
        return buildQrString(dto);
    }

    /**
     * Rejects null or empty input, splits the top-level fields and hands both the pieces and the
     * original string to parseDto, which needs the original for the checksum.
     */
    public MerchantQRDTO decode(String s) throws QRCodeException {
        if (StringFormatUtil.isEmptyString(s)) {
            throw new QRCodeException(String.format("%s cannot be null/empty!", "QR CODE"));
        }
        List<String> objs = splitFields(s);
        if (objs == null || objs.isEmpty()) {
            throw new QRCodeException(String.format("%s cannot be null/empty!", "QR CODE"));
        }
        return parseDto(objs, s);
    }
}
