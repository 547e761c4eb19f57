package my.com.elnefen.SSMobileWalletCore.qrcode.validation;

/**
 * CRC16 Checksum calculation for QR Code.
 */
public abstract class Crc16Checksum {
	/** Polynomial */
	private static final int POLYNOMIAL = 0x1021;

	/**
	 * Calculate CRC16 checksum
	 * 
	 * @param inputMessage
	 *            is a String
	 * @return CRC16 Checksum
	 */

	public static String calculate(String inputMessage) {
		// Initial value 0xFFFF, polynomial 0x1021, bits fed most significant first, no final XOR.
		int crc = 0xFFFF;
		byte[] bytes = inputMessage.getBytes();

		for (byte b : bytes) {
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				// Upper bits build up unmasked; only bit 15 is tested, and the final mask keeps
				// the low 16.
				crc <<= 1;
				if (c15 ^ bit) {
					crc ^= POLYNOMIAL;
				}
			}
		}

		// Zero-padded to four characters: a CRC of 0x0ABC becomes "0ABC".
		return String.format("%04X", crc & 0xffff);
	}
}
