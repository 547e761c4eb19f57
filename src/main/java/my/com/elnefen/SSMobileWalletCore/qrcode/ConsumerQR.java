package my.com.elnefen.SSMobileWalletCore.qrcode;

import my.com.elnefen.SSMobileWalletCore.qrcode.validation.TlvCodec;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO;

/**
 * Public interface to encode
 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO} and
 * decode into QR content.
 */
public final class ConsumerQR {

	/**
	 * Encode
	 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
	 * object into String {@link my.com.elnefen.SSMobileWalletCore.qrcode}.
	 * 
	 * @param object {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO} object
	 * @return String
	 * @throws my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
	 */
	public final static String encode(ConsumerQRDTO object) throws QRCodeException {
		// The result is Base64 of the binary TLV bytes, not readable text; a null DTO throws
		// QRCodeException.
		return TlvCodec.getInstance().encode(object);
	}


	/**
	 * Decode String {@link my.com.elnefen.SSMobileWalletCore.qrcode} into
	 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
	 * 
	 * @param qrCodeString -
	 *            Encoded String
	 * @return {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.ConsumerQRDTO}
	 * @throws my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
	 */
	public final static ConsumerQRDTO decode(String qrCodeString) throws QRCodeException {
		// Input must be Base64; empty input, undecodable Base64 or a malformed TLV sequence throws
		// QRCodeException.
		return TlvCodec.getInstance().decode(qrCodeString);
	}

}
