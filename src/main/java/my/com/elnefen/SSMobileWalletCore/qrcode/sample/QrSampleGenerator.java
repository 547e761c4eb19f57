/*
 * Builds sample merchant and consumer QR payloads from fixed test values, encodes each through
 * MerchantQR or ConsumerQR, prints the result and immediately decodes it again as a round-trip
 * check. Every generator follows the same path: fill a DTO with scalar fields, build maps from a
 * root id to lists of TemplateItem for the nested templates, hand the DTO to the encoder, then
 * decode the output. Failures are caught and printed, so callers see null (or nothing, for the
 * void method) instead of an exception. The consumer variants that take caller data pass every
 * value hex-encoded, while generateSampleConsumerQr uses plain text.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode.sample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileWalletCore.qrcode.ConsumerQR;
import my.com.elnefen.SSMobileWalletCore.qrcode.MerchantQR;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.TemplateItem;

public class QrSampleGenerator {
	
	
	/**
	 * Builds a dynamic merchant QR carrying the given amount and returns the encoded string, or
	 * null if encoding or the follow-up decode throws.
	 */
	public static String generateMerchantQrWithAmount(String transactionAmount) {
		
		
		MerchantQRDTO merchantQRDTO = new MerchantQRDTO();
		merchantQRDTO.setPayloadFormatIndicator("01");
		// "12" is the id of InitiationMode.MERCHANT_DYNAMIC, matching the amount set below.
		merchantQRDTO.setPointOfInit("12");
		
		// The key "26" is the low end of the 26~51 root-id range declared for
		// MERCHANT_ACCOUNT_INFO; items go into an ArrayList, so their order here is the order the
		// encoder iterates them.
		Map<String, List<TemplateItem>> merchantAccountMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> daList = new ArrayList<TemplateItem>();
		
		TemplateItem tempItem = new TemplateItem();
		tempItem.setId("00");
		tempItem.setContent("D15600000000");
		daList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("01");
		tempItem.setContent("800030000000005");
		daList.add(tempItem);
		
		merchantAccountMap.put("26", daList);
		merchantQRDTO.setMerchantAccountMap(merchantAccountMap);
		
		merchantQRDTO.setMerchantCategoryCode("4111");
		merchantQRDTO.setCountryCode("MY");
		merchantQRDTO.setMerchantName("Sample Merchant ABC");
		merchantQRDTO.setMerchantCity("Kuala Lumpur");
		merchantQRDTO.setPostalCode("53000");
		
		merchantQRDTO.setAltLang("MY");
		merchantQRDTO.setAltLangMerchantName("Sample Alternate Name");
		merchantQRDTO.setAltLangMerchantCity("Kuala Lumpur");
		
		// Passed through unchanged; TRANSACTION_AMOUNT has format "A", so validateNumericField
		// does not apply its digits-only rule and a decimal point as in "25.78" (5 of 13 allowed
		// characters) is accepted.
		merchantQRDTO.setTransactionAmount(transactionAmount);
		merchantQRDTO.setTransactionCurrency("458");
		merchantQRDTO.setTip("01");
		
		
		// Each additional-data value must fit the 25-character limit in MerchantTemplateField; the
		// consumer data value "010" sits exactly at its limit of 3.
		merchantQRDTO.setAdBillNumber("Bill-0101");
		merchantQRDTO.setAdMobileNumber("012-345 6789");
		merchantQRDTO.setAdStoreLabel("SL-123");
		merchantQRDTO.setAdLoyaltyNumber("X01");
		merchantQRDTO.setAdReferenceNumber("REF111");
		merchantQRDTO.setAdCustomerNumber("***");
		merchantQRDTO.setAdTerminalNumber("00000003");
		merchantQRDTO.setAdTransactionPurpose("E-Wallet");
		merchantQRDTO.setAdConsumerData("010");
		
		// "91" is the top of the 80~91 UNRESERVED range; item "00" is held to
		// validateTemplateItem's UUID rules, and its 16-character, hyphen-free content stays under
		// the 32 limit.
		Map<String, List<TemplateItem>> unReservedMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> uinList = new ArrayList<TemplateItem>();
		
		tempItem = new TemplateItem();
		tempItem.setId("00");
		tempItem.setContent("A011223344998877");
		uinList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("07");
		tempItem.setContent("12345678");
		uinList.add(tempItem);
		
		unReservedMap.put("91", uinList);
		merchantQRDTO.setUnReservedMap(unReservedMap);
		
		try {
			String qrString = MerchantQR.encode(merchantQRDTO);
			System.out.println("generateDynamicQR Output="  + qrString);
			// The decoded DTO is discarded; the call only proves the string parses back, and if it
			// throws, the already encoded string is not returned.
			MerchantQR.decode(qrString);
			
			return qrString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only when the try block threw, so null means encoding or decoding failed.
		return null;
	}
	
	/**
	 * Builds a consumer QR from the caller's customer details and returns the encoded string, or
	 * null on any exception.
	 */
	public static String generateConsumerQr(String custId, String ic, String fullName, String phoneNo, String email) {
		ConsumerQRDTO cQrDto = new ConsumerQRDTO();
		
		// Every value goes through encodeUTF8 then HexUtil.encodeToString because the consumer
		// fields are declared with format "H", which FieldValidator measures by the byte length of
		// HexUtil.decode.
		cQrDto.setPayloadFormatIndicator(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("CPV01")));
		cQrDto.setApplicationLabel(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("A0000000888888")));
		cQrDto.setApplicationPan(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("800010000010100007")));
		cQrDto.setSsReservedPointOfInit(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("12")));
		cQrDto.setSsReservedQREnvIndicator(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("0")));
		
		Map<String, List<TemplateItem>> dynamicTemplateMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> dtList = new ArrayList<TemplateItem>();
		// The list is stored in the map before it is filled; the map holds the same list object,
		// so the items added below are what the encoder sees.
		dynamicTemplateMap.put("88", dtList);
		
		TemplateItem tempItem = new TemplateItem();
		tempItem.setId("01");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("80001")));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("02");
		// Caller values fill items 02 to 06 in a fixed order: customer id, name, ic, phone, email.
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(custId)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("03");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(fullName)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("04");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(ic)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("05");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(phoneNo)));
		dtList.add(tempItem);


		tempItem = new TemplateItem();
		tempItem.setId("06");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(email)));
		dtList.add(tempItem);

		cQrDto.setSsReservedDynamicTemplateMap(dynamicTemplateMap);
		
		try {
			String qrString = ConsumerQR.encode(cQrDto );
			System.out.println("qrcode encoded " + qrString);
			
			// The decoded DTO is printed through its toString so the round trip can be compared by
			// eye.
			ConsumerQRDTO ret = ConsumerQR.decode(qrString);
			System.out.println("qrcode decoded " + ret);
			
			return qrString;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;		
	}
	
	/**
	 * Same payload as the dynamic merchant sample but with no transaction amount; the result is
	 * only printed, never returned.
	 */
	public static void generateStaticMerchantQr() {
		
		MerchantQRDTO merchantQRDTO = new MerchantQRDTO();
		merchantQRDTO.setPayloadFormatIndicator("01");
		// "11" is the id of InitiationMode.MERCHANT_STATIC.
		merchantQRDTO.setPointOfInit("11");
		
		Map<String, List<TemplateItem>> merchantAccountMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> daList = new ArrayList<TemplateItem>();
		
		TemplateItem tempItem = new TemplateItem();
		tempItem.setId("00");
		tempItem.setContent("D15600000000");
		daList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("01");
		tempItem.setContent("800030000000005");
		daList.add(tempItem);
		
		merchantAccountMap.put("26", daList);
		merchantQRDTO.setMerchantAccountMap(merchantAccountMap);
		
		merchantQRDTO.setMerchantCategoryCode("4111");
		merchantQRDTO.setCountryCode("MY");
		merchantQRDTO.setMerchantName("Sample Merchant 123");
		merchantQRDTO.setMerchantCity("Kuala Lumpur");
		merchantQRDTO.setPostalCode("53000");
		
		merchantQRDTO.setAltLang("MY");
		merchantQRDTO.setAltLangMerchantName("Sample Alternate Name");
		merchantQRDTO.setAltLangMerchantCity("Kuala Lumpur");
		
		// No setTransactionAmount call here, so the amount field is left at whatever the DTO
		// defaults to.
		merchantQRDTO.setTransactionCurrency("458");
		merchantQRDTO.setTip("01");
		
		merchantQRDTO.setAdBillNumber("Bill-0101");
		merchantQRDTO.setAdMobileNumber("012-345 6789");
		merchantQRDTO.setAdStoreLabel("SL-123");
		merchantQRDTO.setAdLoyaltyNumber("X01");
		merchantQRDTO.setAdReferenceNumber("REF111");
		merchantQRDTO.setAdCustomerNumber("***");
		merchantQRDTO.setAdTerminalNumber("00000003");
		merchantQRDTO.setAdTransactionPurpose("E-Wallet");
		merchantQRDTO.setAdConsumerData("010");
		
		Map<String, List<TemplateItem>> unReservedMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> uinList = new ArrayList<TemplateItem>();
		
		tempItem = new TemplateItem();
		tempItem.setId("00");
		tempItem.setContent("A011223344998877");
		uinList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("07");
		tempItem.setContent("12345678");
		uinList.add(tempItem);
		
		unReservedMap.put("91", uinList);
		merchantQRDTO.setUnReservedMap(unReservedMap);
		
		try {
			String qrString = MerchantQR.encode(merchantQRDTO);
			System.out.println("generateStaticQR Output="  + qrString);
			MerchantQR.decode(qrString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs the static merchant sample and then the dynamic one with amount "25.78"; the consumer
	 * generators are not invoked.
	 */
	public static void main(String[] args) {
		
		generateStaticMerchantQr();
		generateMerchantQrWithAmount("25.78");
		
	}
	
	/**
	 * Builds a fixed consumer QR; unlike generateConsumerQr, values are set as plain text without
	 * the hex helpers and point of init is "11".
	 */
	public static String generateSampleConsumerQr() {
		
		ConsumerQRDTO cQrDto = new ConsumerQRDTO();
		cQrDto.setPayloadFormatIndicator("CPV01");
		cQrDto.setApplicationLabel("A0000000888888");
		cQrDto.setApplicationPan("800010000010100007");
		
		cQrDto.setSsReservedPointOfInit("11");
		cQrDto.setSsReservedQREnvIndicator("0");
		
		Map<String, List<TemplateItem>> dynamicTemplateMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> dtList = new ArrayList<TemplateItem>();
		TemplateItem tempItem = new TemplateItem();
		// The list is registered under "88" first and then filled in place through the shared
		// reference.
		dynamicTemplateMap.put("88", dtList);
		
		tempItem = new TemplateItem();
		tempItem.setId("01");
		tempItem.setContent("80001");
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("02");
		tempItem.setContent("80001000001");
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("03");
		tempItem.setContent("Jane Doe");
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("04");
		tempItem.setContent("100");
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("05");
		tempItem.setContent("60123456789");
		dtList.add(tempItem);

		tempItem = new TemplateItem();
		tempItem.setId("06");
		tempItem.setContent("jane.doe@mail.example");
		dtList.add(tempItem);

		cQrDto.setSsReservedDynamicTemplateMap(dynamicTemplateMap);
		
		try {
			String qrString = ConsumerQR.encode(cQrDto );
			System.out.println("qrcode encoded " + qrString);
			
			// Decode result is ignored; a parse failure skips the return and falls through to
			// null.
			ConsumerQR.decode(qrString);
			return qrString;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same as generateConsumerQr.
	 */
	public static String generateConsumerQrEncoded(String custId, String ic, String fullName, String phoneNo, String email) {
		ConsumerQRDTO cQrDto = new ConsumerQRDTO();
		
		cQrDto.setPayloadFormatIndicator(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("CPV01")));
		cQrDto.setApplicationLabel(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("A0000000888888")));
		cQrDto.setApplicationPan(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("800010000010100007")));
		cQrDto.setSsReservedPointOfInit(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("12")));
		cQrDto.setSsReservedQREnvIndicator(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("0")));
		
		Map<String, List<TemplateItem>> dynamicTemplateMap = new HashMap<String, List<TemplateItem>>();
		List<TemplateItem> dtList = new ArrayList<TemplateItem>();
		dynamicTemplateMap.put("88", dtList);
		
		TemplateItem tempItem = new TemplateItem();
		tempItem.setId("01");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8("80001")));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("02");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(custId)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("03");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(fullName)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("04");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(ic)));
		dtList.add(tempItem);
		
		tempItem = new TemplateItem();
		tempItem.setId("05");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(phoneNo)));
		dtList.add(tempItem);


		tempItem = new TemplateItem();
		tempItem.setId("06");
		tempItem.setContent(HexUtil.encodeToString(StringCodecUtil.encodeUTF8(email)));
		dtList.add(tempItem);

		cQrDto.setSsReservedDynamicTemplateMap(dynamicTemplateMap);
		
		try {
			String qrString = ConsumerQR.encode(cQrDto );
			System.out.println("qrcode encoded " + qrString);
			
			// As in generateConsumerQr, the decoded DTO is only printed, and a decode failure
			// makes the method return null.
			ConsumerQRDTO ret = ConsumerQR.decode(qrString);
			System.out.println("qrcode decoded " + ret);
			
			return qrString;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;		
	}

}
