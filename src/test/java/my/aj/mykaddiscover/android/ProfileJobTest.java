/*
 * Covers the profile tab: saving the account's name and phone number, logging out and back in,
 * refusing invalid entries, and showing an affiliate code as a QR image. qrOnScreen decodes the
 * image with ZXing, so the test checks what a camera would read rather than the code in the app.
 */
package my.aj.mykaddiscover.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import my.aj.mykaddiscover.android.utils.Constants;

public class ProfileJobTest extends JobTest {

	@Test
	public void memberSavesNameAndPhoneThenLogsOut() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		phone.act("tap layoutAccountSettingUserProfile");
		phone.act("type txtUsernameAccountSetting Aisyah Binti Rahman");
		phone.act("type txtPhoneNumberAccountSetting 0198765432");
		// Saving sends both fields and answers with a message dialog.
		phone.act("tap toolbarSaveButton");
		assertShows("[message] Your account has been updated.");
		phone.act("dialog positive");
		assertShows("== TabHostActivity ==", "[lblUsernameUserProfile] Aisyah Binti Rahman");
		phone.act("tap layoutLogoutUserProfile");
		phone.act("dialog positive");
		// The username field shows only its hint, so no member is filled in.
		assertShows("== LoginActivity ==", "[txtLoginUsername] (Username)");
		// the stored member is gone: the app opens on the login screen again
		phone.act("reopen");
		phone.act("wait 2500");
		assertShows("== LoginActivity ==");
		phone.act("type txtLoginUsername aisyah@example.com");
		phone.act("type txtLoginPassword Aisyah123");
		phone.act("tap btnLogin");
		phone.act("tap tabProfile");
		phone.act("tap layoutAccountSettingUserProfile");
		// the server keeps the number without its leading 0
		assertShows("[txtUsernameAccountSetting] Aisyah Binti Rahman", "[txtPhoneNumberAccountSetting] 198765432");
	}

	@Test
	public void settingsRefuseAnEmptyNameAndAShortNumber() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		phone.act("tap layoutAccountSettingUserProfile");
		// Nothing after the field id leaves the name empty.
		phone.act("type txtUsernameAccountSetting ");
		phone.act("tap toolbarSaveButton");
		assertShows("[message] Please enter your name.");
		phone.act("dialog positive");
		phone.act("type txtUsernameAccountSetting Aisyah");
		// An eight-digit number is refused as invalid.
		phone.act("type txtPhoneNumberAccountSetting 01234567");
		phone.act("tap toolbarSaveButton");
		assertShows("[message] Please enter a valid mobile number.");
		phone.act("dialog positive");
		phone.act("back");
		// Back drops the refused edits; the seeded name remains.
		assertShows("[lblUsernameUserProfile] Aisyah Rahman");
	}

	/** What a phone's camera reads from the QR code on screen. */
	private String qrOnScreen(String id) throws Exception {
		// The image view must hold a BitmapDrawable, or the cast throws.
		Bitmap b = ((BitmapDrawable) ((ImageView) phone.view(id)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		// Pixels are copied as ARGB ints, row by row, with the bitmap width as the stride.
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing turns the pixels into luminance and then into black and white, and the reader
		// throws if it finds no QR code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	@Test
	public void affiliateCodeIsShownAsARegistrationQr() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		phone.act("tap tabProfile");
		phone.act("tap layoutAffiliateQRCodeUserProfile");
		phone.act("type txtAffiliateCode SHOPHUB");
		phone.act("tap btnSaveAffiliateCode");
		// The QR holds the registration URL with the saved code appended.
		assertEquals(Constants.REGISTER_WITH_AFFILIATE_URL + "SHOPHUB", qrOnScreen("affiliateQrCodeImage"));
		phone.act("tap editButton");
		// Edit shows the saved code in the field again.
		assertShows("[txtAffiliateCode] SHOPHUB");
	}
}
