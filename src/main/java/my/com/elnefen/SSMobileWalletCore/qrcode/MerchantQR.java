package my.com.elnefen.SSMobileWalletCore.qrcode;

import my.com.elnefen.SSMobileWalletCore.qrcode.validation.MerchantQrCodec;
import my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO;

/**
 * Public interface to encode
 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO} and
 * decode into QR content.
 */
public final class MerchantQR {

	/**
	 * Encode
	 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO}
	 * object into String {@link my.com.elnefen.SSMobileWalletCore.qrcode}.
	 * 
	 * @param object
	 *            {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO}
	 *            object
	 * @return String of {@link my.com.elnefen.SSMobileWalletCore.qrcode}
	 * @throws QRCodeException
	 *             {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
	 */
	public final static String encode(MerchantQRDTO object) throws QRCodeException {
		// Delegates to the MerchantQrCodec singleton; validation and the output format are decided
		// there.
		return MerchantQrCodec.getInstance().encode(object);
	}

	/**
	 * Decode String {@link my.com.elnefen.SSMobileWalletCore.qrcode} into
	 * {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO}
	 * 
	 * @param qrCodeString -
	 *            Encoded String
	 * @return {@link my.com.elnefen.SSMobileWalletCore.qrcode.dto.MerchantQRDTO}
	 * @throws my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException {@link my.com.elnefen.SSMobileWalletCore.qrcode.QRCodeException}
	 */
	public final static MerchantQRDTO decode(String qrCodeString) throws QRCodeException {
		// Delegates to the same MerchantQrCodec singleton, so encode and decode share one codec
		// instance.
		return MerchantQrCodec.getInstance().decode(qrCodeString);
	}

}
