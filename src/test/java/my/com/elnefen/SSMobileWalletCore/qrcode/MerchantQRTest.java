/*
 * Decodes a fixed merchant QR with MerchantQR and checks its point of initiation, merchant name
 * and ID, terminal number, amount and currency. It then decodes MerchantQR.encode of the result to
 * see that the name survives. The second test changes only the amount digits and leaves the
 * checksum at the end as it was, expecting decode to throw QRCodeException.
 */
package my.com.elnefen.SSMobileWalletCore.qrcode;

import static org.junit.Assert.assertEquals;

import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;

import org.junit.Test;

public class MerchantQRTest {

	/** A dynamic shop QR (EMV layout, CRC-16/CCITT 0x0876); the spending job reads it. */
	private static final String SHOP_QR = "000201" + "010212"
			+ "2635" + "0012D15600000000" + "0115800030000000005"
			+ "52045812" + "5303458" + "540512.50" + "5802MY" + "5915KEDAI KOPI MAJU" + "6012Kuala Lumpur"
			+ "6212" + "0708TERM0001"
			+ "63040876";

	@Test
	public void shopQrGivesMerchantTerminalAndAmount() throws QRCodeException {
		MerchantQRDTO dto = MerchantQR.decode(SHOP_QR);

		assertEquals("12", dto.getPointOfInit());
		assertEquals("KEDAI KOPI MAJU", dto.getMerchantName());
		assertEquals("800030000000005", dto.getMerchantID());
		assertEquals("TERM0001", dto.getAdTerminalNumber());
		assertEquals("12.50", dto.getTransactionAmount());
		assertEquals("458", dto.getTransactionCurrency());

		// What the codec writes it reads back the same.
		assertEquals("KEDAI KOPI MAJU", MerchantQR.decode(MerchantQR.encode(dto)).getMerchantName());
	}

	@Test(expected = QRCodeException.class)
	public void alteredAmountFailsTheChecksum() throws QRCodeException {
		// The replacement has the same length as the original, so only the checksum no longer
		// fits.
		MerchantQR.decode(SHOP_QR.replace("12.50", "92.50"));
	}
}
