/*
 * Runs whole wallet flows through SSMobileWalletSdk under Robolectric: registration with an SMS
 * code, PIN setup and checks on the SDK's PIN screen, top-up through a gateway page, paying a
 * merchant QR, withdrawal, login on a new phone, profile and card changes, and refusal of altered
 * or replayed replies. Each SDK call gets a listener from listener(), a dynamic proxy that sends
 * every onSubmit payload through a Heard's Wire to the relay and records any other callback in
 * that Heard. await() then runs the main looper until the expected callback is heard, confirming
 * any alert dialog on the way. The flows build on one another in order: initSdk first,
 * registerWallet for a new wallet, setPin before validatePin, and sync to read the first card's id
 * and balance, with the session's wallet id taken from SessionManager.
 */
package my.com.elnefen.SSMobileWalletSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import io.card.payment.CardScannerView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.JobTest;
import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.TabHostActivity;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.aj.mykaddiscover.backend.BackendWallet;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.qrcode.ConsumerQR;
import my.com.elnefen.SSMobileWalletCore.qrcode.sample.QrSampleGenerator;
import my.com.elnefen.SSMobileWalletCore.common.internal.SessionManager;
import my.com.elnefen.SSMobileWalletSDK.common.SSMobileWalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.WalletSdkCdcvmActivity;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTransactionHistoryModelVO;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkTopUpListener;
import my.com.elnefen.SSMobileWalletCore.qrcode.validation.Crc16Checksum;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkRegistrationListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.SSConfigVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSUserProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSUpdateProfileModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSInitModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSRegisterModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSBindCardModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkWithdrawalListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The wallet calls through SSMobileWalletSdk (WalletSdkImpl) as the app's screens make them, each payload relayed by
 * Util.callPassingPayload to the wallet relay of the backend stand-in.
 */
public class WalletSdkTest extends JobTest {

	/**
	 * The registered mobile number; BackendWallet.lastCode is looked up by it to read the SMS code
	 * sent there.
	 */
	static final String MOBILE = "60123456789";

	/** The way from the app to the relay and back: payload, payload URL, relay path to the answer. */
	interface Wire {
		/**
		 * Returns the raw reply text, which the proxy hands back to the SDK as onSubmit's result.
		 */
		String send(String payload, String url, String path);
	}

	/** What one listener was told: the name of the call and its argument. */
	static class Heard {
		/**
		 * URLs of each payload sent through this Heard, in order.
		 */
		final List<String> relayed = new ArrayList<>();
		/**
		 * Defaults to the real relay call; tests replace it to alter, record or replay answers.
		 */
		Wire wire = Util::callPassingPayload;
		/**
		 * Set by the proxy and cleared by await, both under the Heard's monitor; only the latest
		 * callback is kept, so one that arrives before await reads the previous one overwrites it.
		 */
		String event;
		Object value;
	}

	/**
	 * Built without running its lifecycle; it serves as context and parent activity for every SDK
	 * call in a test.
	 */
	final Activity activity = Robolectric.buildActivity(TabHostActivity.class).get();

	/** A listener of the given type that relays each payload to the given relay path, as the app's screens do. */
	@SuppressWarnings("unchecked")
	<T extends SSWalletSdkListener> T listener(Class<T> type, Heard heard, String relayPath) {
		// Implements just the given interface; every call on it, Object methods included, comes to
		// this handler.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			// onSubmit methods take the payload first and the URL second; whatever the Wire
			// returns is their return value, so the SDK gets the reply straight from the listener.
			if (method.getName().startsWith("onSubmit")) {
				heard.relayed.add((String) args[1]);
				return heard.wire.send((String) args[0], (String) args[1], relayPath);
			}
			// Object methods are answered with identity semantics and a fixed toString, so hashing
			// or printing the listener is not taken as a result callback.
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : "listener";
			}
			synchronized (heard) {
				heard.event = method.getName();
				// Any other method counts as the result: its name and last argument are kept, or
				// null for a method without arguments.
				heard.value = args == null ? null : args[args.length - 1];
			}
			return null;
		});
	}

	/** Runs the main looper until the listener hears a result. */
	static Object await(Heard heard, String expected) throws Exception {
		// Worked: 3000 rounds with a 5 ms sleep each wait at least 15 seconds before giving up
		// with no answer.
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			synchronized (heard) {
				if (heard.event != null) {
					// A different callback fails at once, naming it together with its value or
					// error code.
					if (!heard.event.equals(expected)) {
						fail("expected " + expected + ", heard " + heard.event + " " + describe(heard.value));
					}
					Object v = heard.value;
					// Clearing the event lets the same Heard serve the next call.
					heard.event = null;
					return v;
				}
			}
			// An alert dialog the SDK shows is confirmed with its positive button so the flow can
			// go on.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no answer");
	}

	static String describe(Object v) {
		// Errors are shown by code and message, anything else by String.valueOf.
		return v instanceof SSError ? ((SSError) v).getCode() + " " + ((SSError) v).getMessage() : String.valueOf(v);
	}

	/**
	 * AppCache.init, then initializeSdk, then performInit with the PMK and the wallet id, each
	 * awaited in turn with one Heard.
	 */
	void initSdk(String walletId) throws Exception {
		AppCache.init(activity);
		SSConfigVO config = new SSConfigVO();
		config.setApplicationContext(activity.getApplicationContext());
		config.setEnableLogging(false);
		config.setAppUniqueName(activity.getString(R.string.app_name));
		config.setApplicationLocale("en");
		Heard heard = new Heard();
		SSMobileWalletSdk.initializeSdk(config, listener(SSWalletSdkListener.class, heard, null));
		await(heard, "onResponseCompleted");
		SSMobileWalletSdk.performInit(activity, Constants.MSS_PAY_PMK, walletId, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		// performInit has to report a non-null result.
		assertNotNull(await(heard, "onResponseCompleted"));
	}

	/** Registers a wallet for MOBILE: register, the SMS code, register continue; returns the wallet id. */
	String registerWallet() throws Exception {
		initSdk("");
		Heard heard = new Heard();
		SSRegisterModelVO register = new SSRegisterModelVO();
		SSUserProfileVO profile = new SSUserProfileVO();
		profile.setMobileNo(MOBILE);
		profile.setMobileNoCountryCode("MY");
		register.setUserProfile(profile);
		SSMobileWalletSdk.performRegister(activity, register, listener(SSWalletSdkRegistrationListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_REGISTER));
		// Registration answers by asking for the SMS code; the OTP model that comes back gets the
		// code last issued for MOBILE.
		SSOtpModelVO otp = (SSOtpModelVO) await(heard, "shouldPerformOTPValidation");
		otp.getOtp().setOtpValue(BackendWallet.lastCode(MOBILE));
		SSMobileWalletSdk.performOTPValidation(activity, otp, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_OTP_VALIDATION));
		await(heard, "onResponseCompleted");
		// A new model but the same profile object, so the mobile number from the first step stays
		// and the remaining details are added to it.
		register = new SSRegisterModelVO();
		profile.setEmail("aisyah@example.com");
		profile.setFullName("Aisyah Rahman");
		profile.setIdentificationType(SSMobileWalletCoreEnumType.IdentificationType.IdentificationTypeNRIC);
		profile.setIdentificationNo("900101145678");
		profile.setNationalityCountryCode("MY");
		register.setUserProfile(profile);
		SSMobileWalletSdk.performRegisterContinue(activity, register, listener(SSWalletSdkRegistrationListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_REGISTER_CONTINUE));
		// The wallet id comes from the register-continue result.
		String walletId = ((SSRegisterModelVO) await(heard, "onResponseCompleted")).getWalletId();
		assertNotNull(walletId);
		return walletId;
	}

	SSWalletCardModelVO sync(String walletId) throws Exception {
		Heard heard = new Heard();
		SSMobileWalletSdk.performSyncData(activity, walletId, listener(SSWalletSdkSyncDataListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA));
		// Returns the sync result; tests read the first card's id and balance from it.
		return (SSWalletCardModelVO) await(heard, "onResponseCompleted");
	}

	/** Types the PIN (twice when it is set) on the SDK's PIN screen, as the member would. */
	void enterPin(String pin, int times) throws Exception {
		Intent intent = null;
		// Up to 400 rounds of 5 ms; the PIN screen's intent is looked for among starts from the
		// activity and from the application.
		for (int i = 0; i < 400 && intent == null; i++) {
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			Thread.sleep(5);
		}
		assertNotNull("no PIN screen", intent);
		// setup() runs the lifecycle, so the PIN entry view exists before its text is set.
		Activity screen = Robolectric.buildActivity(WalletSdkCdcvmActivity.class, intent).setup().get();
		for (int i = 0; i < times; i++) {
			((EditText) screen.findViewById(R.id.cdcvm_pin_entry)).setText(pin);
			// After each entry the looper runs two seconds of its time, so the screen acts on the
			// PIN before the next entry.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
	}

	SSDesignVO design() {
		SSDesignVO design = new SSDesignVO();
		// The test's activity is the parent, and enterPin and topUp watch it for started screens.
		design.setParentActivity(activity);
		return design;
	}

	void setPin(String pin) throws Exception {
		Heard heard = new Heard();
		// The wallet id is read from SessionManager, so this uses the wallet of the current
		// session.
		SSMobileWalletSdk.performSetupCdcvmPIN(activity, SessionManager.getInstance().getWalletId(), design(),
				listener(SSWalletSdkCdcvmListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		enterPin(pin, 2);
		await(heard, "onResponseCompleted");
	}

	void validatePin(String pin, SSMobileWalletSdkEnum.CdcvmTransactionType type) throws Exception {
		Heard heard = new Heard();
		SSMobileWalletSdk.performCdcvmValidation(activity, SessionManager.getInstance().getWalletId(), design(), type,
				listener(SSWalletSdkCdcvmListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		enterPin(pin, 1);
		// Passes only when the result reports the PIN as validated.
		assertTrue(((SSCdcvmVO) await(heard, "onResponseCompleted")).isCdcvmValidated());
	}

	/** Tops the wallet up by amount: the SDK's gateway page, which the stand-in's gateway approves, then the status check. */
	SSTopUpModelVO topUp(String walletId, String amount) throws Exception {
		SSTopUpModelVO topUp = new SSTopUpModelVO();
		topUp.setWalletId(walletId);
		SSWalletCardVO card = new SSWalletCardVO();
		// The card id is that of the first card a fresh sync returns.
		card.setCardId(sync(walletId).getWalletCardList().get(0).getCardId());
		topUp.setSelectedWalletCard(card);
		SSTopUpDetailVO detail = new SSTopUpDetailVO();
		detail.setAmount(amount);
		detail.setTopUpMethod(SSMobileWalletCoreEnumType.TopUpMethodType.TopUpMethodTypeOnlineBanking);
		detail.setCreditDebitCard(new SSWalletCardVO());
		topUp.setTopUpDetail(detail);
		Heard heard = new Heard();
		// as the top-up screen does first: no top-up is waiting
		SSMobileWalletSdk.performTopUpCheckStatus(activity, topUp, listener(SSWalletSdkTopUpListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_TOPUP_CHECK_STATUS));
		await(heard, "onResponseCompleted");
		// This call is not awaited here; its result is awaited only after the gateway page has
		// finished.
		SSMobileWalletSdk.performTopUp(activity, topUp, design(), listener(SSWalletSdkTopUpListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_TOPUP));
		Intent intent = null;
		// Up to 1000 rounds of 5 ms for the gateway screen, looked for only among starts from the
		// activity.
		for (int i = 0; i < 1000 && intent == null; i++) {
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(5);
		}
		assertNotNull("no gateway page", intent);
		// The screen class is taken from the intent, so whichever activity the SDK starts for the
		// gateway is built here.
		Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		WebView web = (WebView) find(page.getWindow().getDecorView(), WebView.class);
		// the browser opens the gateway page, which approves and goes on to its return page
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendWallet.lastGatewayUrl()).openConnection();
		// The gateway URL is the one BackendWallet last issued, fetched directly to get the page a
		// browser would show.
		String html = new String(c.getInputStream().readAllBytes());
		// Keeps what follows url= up to the next double quote: a page holding url=R" yields R, the
		// return page.
		String done = html.replaceAll("(?s).*url=([^\"]+)\".*", "$1");
		web.loadUrl(done);
		// The shadow WebView does not fetch pages or call its client, so the SDK's WebViewClient
		// is told directly that the return page finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, done);
		return (SSTopUpModelVO) await(heard, "onResponseCompleted");
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first match, or
	 * null when none is found.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void topUpThroughTheGatewayRaisesTheBalance() throws Exception {
		String walletId = registerWallet();
		// 5000 is the top-up amount; the balances below are compared as the same string.
		topUp(walletId, "5000");
		// the cards kept by the wallet's profile have the new balance too
		assertEquals("5000", WalletDataStore.getInstance().getCardsForProfileId(walletId).get(0).getCardBalance());
		// The server's sync shows the same balance as the local store.
		assertEquals("5000", sync(walletId).getWalletCardList().get(0).getCardBalance());
	}

	/** The member lets the app use the location, which the SDK asks for paying and withdrawing. */
	static void allowLocation() {
		// Grants both location permissions to the application, so SDK checks for either find them
		// granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Logs in to the wallet on the phone it was registered on, as the home screen does after performInit. */
	void login(String walletId) throws Exception {
		// initSdk runs with the existing wallet id, then login by that wallet id goes to the
		// relay.
		initSdk(walletId);
		Heard heard = new Heard();
		SSMobileWalletSdk.performLogin(activity, loginModel(walletId), listener(SSWalletSdkLoginListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		await(heard, "onResponseCompleted");
	}

	static SSLoginModelVO loginModel(String walletId) {
		SSLoginModelVO login = new SSLoginModelVO();
		login.setLoginId(walletId);
		login.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
		return login;
	}

	public static String merchantQr(String mid, String name) {
		// The mid's length field is fixed at 07, so mid has to be seven characters; the template
		// length is fixed for that size. The name's length is written as two digits, e.g. an
		// 11-character name gets 5911 in front of it.
		String data = "000201" + "010211" + "2627" + "0012D15600000000" + "0107" + mid + "52045812" + "5303458" + "5802MY"
				+ String.format("59%02d%s", name.length(), name) + "6012Kuala Lumpur" + "6304";
		// The CRC is taken over everything up to and including 6304, then padded on the left with
		// zeros to four characters, e.g. 876 becomes 0876.
		return data + String.format("%4s", Crc16Checksum.calculate(data)).replace(' ', '0');
	}

	@Test
	public void payingAMerchantByItsQrLowersTheBalanceAndShowsInTheHistory() throws Exception {
		String walletId = registerWallet();
		setPin("135790");
		topUp(walletId, "5000");
		allowLocation();
		String qr = merchantQr("MID0111", "Kopi Corner");
		SSSpendingModelVO spending = new SSSpendingModelVO();
		spending.setWalletId(walletId);
		SSWalletCardVO card = new SSWalletCardVO();
		card.setCardId(sync(walletId).getWalletCardList().get(0).getCardId());
		// The PIN is validated for a spending transaction before performSpending is called.
		validatePin("135790", SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeSpending);
		spending.setSelectedWalletCard(card);
		SSSpendingDetailVO detail = new SSSpendingDetailVO();
		detail.setBarcodeData(qr);
		spending.setSpendingDetail(detail);
		Heard heard = new Heard();
		SSMobileWalletSdk.performSpending(activity, spending, listener(SSWalletSdkSpendingListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SPENDING));
		// The first spending call only processes the QR and reports onBarcodeDataProcessed; the
		// amount is set after it and sent with the confirm call.
		assertNotNull(await(heard, "onBarcodeDataProcessed"));
		detail.setAmount("1250");
		SSMobileWalletSdk.performConfirmSpending(activity, spending, listener(SSWalletSdkSpendingListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SPENDING));
		await(heard, "onResponseCompleted");
		// Worked: 5000 topped up less 1250 paid leaves 3750.
		assertEquals("3750", sync(walletId).getWalletCardList().get(0).getCardBalance());

		SSTransactionHistoryModelVO history = new SSTransactionHistoryModelVO();
		history.setWalletId(walletId);
		history.setPagingNo(1);
		history.setItemsPerPage(10);
		SSMobileWalletSdk.performGetTransactionHistory(activity, history, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_TRANSACTION_HISTORY));
		// Transactions of the first card; two are expected, the payment first and the top-up
		// second.
		List<SSTransactionVO> list = ((SSTransactionHistoryModelVO) await(heard, "onResponseCompleted")).getTransactionCardList().get(0).getTransactionList();
		assertEquals(2, list.size());
		// The expected merchant name is longer than the one in the QR, so it comes from the
		// history the server returns, not from the QR text.
		assertEquals("Kopi Corner Bukit Bintang", list.get(0).getSpendingDetail().getMerchantName());
		assertEquals("1250", list.get(0).getSpendingDetail().getAmountAuthorized());
		assertEquals("5000", list.get(1).getTopUpDetail().getAmountAuthorized());
		// a page size of the caller's own, one item a page
		history.setItemsPerPage(1);
		SSMobileWalletSdk.performGetTransactionHistory(activity, history, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_TRANSACTION_HISTORY));
		// With one item a page, page 1 holds one transaction.
		assertEquals(1, ((SSTransactionHistoryModelVO) await(heard, "onResponseCompleted")).getTransactionCardList().get(0).getTransactionList().size());
	}

	@Test
	public void loginOnANewPhoneAsksForTheSmsCodeThenSyncs() throws Exception {
		String walletId = registerWallet();
		topUp(walletId, "2000");
		// the member's new phone: no wallet data yet, and a device id of its own, which the wallet has not seen
		SessionManager.getInstance().clearUserData(false);
		// initSdk runs again with the same wallet id, now that the user data has been cleared.
		initSdk(walletId);
		Heard heard = new Heard();
		SSMobileWalletSdk.performLogin(activity, loginModel(walletId), listener(SSWalletSdkLoginListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		// Login here asks for an SMS code before it completes.
		SSOtpModelVO otp = (SSOtpModelVO) await(heard, "shouldPerformOTPValidation");
		// Picks a code sure to differ from the one issued: 111111 when the issued code is 000000,
		// otherwise 000000.
		otp.getOtp().setOtpValue("000000".equals(BackendWallet.lastCode(MOBILE)) ? "111111" : "000000");
		SSMobileWalletSdk.performOTPValidation(activity, otp, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_OTP_VALIDATION));
		// The wrong code is refused with 20012; the same OTP model is then retried with the right
		// code.
		assertEquals("20012", ((SSError) await(heard, "onError")).getCode());
		otp.getOtp().setOtpValue(BackendWallet.lastCode(MOBILE));
		SSMobileWalletSdk.performOTPValidation(activity, otp, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_OTP_VALIDATION));
		await(heard, "onResponseCompleted");
		// The 2000 topped up before the data was cleared is still there after the new login.
		assertEquals("2000", sync(walletId).getWalletCardList().get(0).getCardBalance());
	}

	@Test
	public void withdrawalIsCheckedThenWithdrawnAndConfirmedWithItsCharge() throws Exception {
		String walletId = registerWallet();
		setPin("135790");
		topUp(walletId, "5000");
		allowLocation();
		SSWithdrawalModelVO withdrawal = new SSWithdrawalModelVO();
		withdrawal.setWalletId(walletId);
		SSWalletCardVO card = new SSWalletCardVO();
		card.setCardId(sync(walletId).getWalletCardList().get(0).getCardId());
		withdrawal.setSelectedWalletCard(card);
		Heard heard = new Heard();
		SSMobileWalletSdk.performWithdrawalCheck(activity, withdrawal, listener(SSWalletSdkWithdrawalListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW_CHECK));
		// Worked: a balance of 5000 gives a maximum of 4900, so the charge is 100.
		assertEquals("4900", ((SSWithdrawalModelVO) await(heard, "onResponseCompleted")).getWithdrawalDetail().getWithdrawalMaxAmount());
		validatePin("135790", SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeWithdrawal);
		SSWithdrawalDetailVO detail = new SSWithdrawalDetailVO();
		detail.setChannelType(SSMobileWalletCoreEnumType.ChannelType.ChannelTypeWithdrawalOwnCASA);
		detail.setBankId(1);
		detail.setAccountNo("1122334455");
		detail.setAccountName("Aisyah Rahman");
		detail.setIdentificationImage("aWM=");
		withdrawal.setWithdrawalDetail(detail);
		// more than the balance less the charge is refused before it is sent
		detail.setAmount("4901");
		SSMobileWalletSdk.performWithdrawal(activity, withdrawal, listener(SSWalletSdkWithdrawalListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW));
		// 4901 is one over the maximum of 4900 and is refused with 80301.
		assertEquals("80301", ((SSError) await(heard, "onError")).getCode());
		detail.setAmount("2000");
		SSMobileWalletSdk.performWithdrawal(activity, withdrawal, listener(SSWalletSdkWithdrawalListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW));
		// A valid amount asks for confirmation; its transaction request id is copied to the model
		// for the confirm call.
		withdrawal.setTransactionRequestId(((SSWithdrawalModelVO) await(heard, "shouldPerformConfirmWithdrawal")).getTransactionRequestId());
		// The confirm call carries the request id with no withdrawal detail.
		withdrawal.setWithdrawalDetail(null);
		SSMobileWalletSdk.performConfirmWithdrawal(activity, withdrawal, listener(SSWalletSdkWithdrawalListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_WITHDRAW_CONFIRM));
		// Worked: 5000 less 2000 withdrawn less the 100 charge leaves 2900, both in the confirm
		// result and after a sync.
		assertEquals("2900", ((SSWithdrawalModelVO) await(heard, "onResponseCompleted")).getSelectedWalletCard().getCardBalance());
		assertEquals("2900", sync(walletId).getWalletCardList().get(0).getCardBalance());
	}

	/** A reply changed on the way, a request sent again and an earlier reply given again are each refused. */
	@Test
	public void theProtocolRefusesATamperedReplyAndRepeatedNonces() throws Exception {
		String walletId = registerWallet();
		Heard heard = new Heard();
		// one bit of the reply's sealed part changed on the way
		heard.wire = (payload, url, path) -> {
			// The real answer is fetched first; its cipherText is then decoded, changed and
			// written back.
			String answer = Util.callPassingPayload(payload, url, path);
			byte[] sealed = java.util.Base64.getDecoder().decode(answer.replaceAll("(?s).*\"cipherText\":\"([^\"]+)\".*", "$1"));
			// Flips the lowest bit of the byte 20 from the end, so the Base64 and JSON stay well
			// formed while the sealed bytes no longer match.
			sealed[sealed.length - 20] ^= 1;
			return "{\"cipherText\":\"" + java.util.Base64.getEncoder().encodeToString(sealed) + "\"}";
		};
		SSMobileWalletSdk.performSyncData(activity, walletId, listener(SSWalletSdkSyncDataListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA));
		// The changed reply is refused with 9994.
		assertEquals("9994", ((SSError) await(heard, "onError")).getCode());

		// the next call finds its nonce spent on the server; the SDK opens the session again and sends it anew
		String[] sent = new String[3];
		heard.wire = (payload, url, path) -> {
			sent[0] = payload;
			sent[1] = url;
			// The answer is stored as it is returned.
			return sent[2] = Util.callPassingPayload(payload, url, path);
		};
		SSMobileWalletSdk.performSyncData(activity, walletId, listener(SSWalletSdkSyncDataListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA));
		// This sync succeeds once the SDK has reopened the session, and shows the wallet's single
		// card.
		assertEquals(1, ((SSWalletCardModelVO) await(heard, "onResponseCompleted")).getWalletCardList().size());
		// the same request sent again, with its nonce, is refused by the relay
		assertTrue(Util.callPassingPayload(sent[0], sent[1], Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA).contains("\"code\":\"2002\""));
		// an earlier reply given again carries the nonce the request was sent with
		heard.wire = (payload, url, path) -> {
			// The new request still reaches the relay, but the SDK is handed the earlier stored
			// answer.
			Util.callPassingPayload(payload, url, path);
			return sent[2];
		};
		SSMobileWalletSdk.performSyncData(activity, walletId, listener(SSWalletSdkSyncDataListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA));
		// The stale answer is refused with 9999.
		assertEquals("9999", ((SSError) await(heard, "onError")).getCode());
	}

	@Test
	public void pinSetOnThePinScreenThenValidates() throws Exception {
		registerWallet();
		// The PIN entered twice on the screen is then accepted once for spending.
		setPin("135790");
		validatePin("135790", SSMobileWalletSdkEnum.CdcvmTransactionType.CdcvmTransactionTypeSpending);
	}

	/** The e-mail changed as the wallet profile screen changes it, in the wallet profile of its id, is answered back and kept. */
	@Test
	public void emailChangedInTheWalletProfileIsKept() throws Exception {
		String walletId = registerWallet();
		SSWalletProfileVO change = new SSWalletProfileVO();
		// Targets the first wallet profile by the id a sync reports for it.
		change.setProfileId(sync(walletId).getUserProfileVO().getWalletProfileList().get(0).getProfileId());
		change.setEmail("aisyah.rahman@example.com");
		SSUserProfileVO profile = new SSUserProfileVO();
		// Only the profile id and the new e-mail are sent, inside a one-item list.
		profile.setWalletProfileList(List.of(change));
		SSUpdateProfileModelVO update = new SSUpdateProfileModelVO();
		update.setWalletId(walletId);
		update.setUserProfile(profile);
		Heard heard = new Heard();
		SSMobileWalletSdk.performUpdateProfile(activity, update, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		await(heard, "onResponseCompleted");
		// The server's sync returns the new e-mail for that profile.
		assertEquals("aisyah.rahman@example.com", sync(walletId).getUserProfileVO().getWalletProfileList().get(0).getEmail());
	}

	/** An unbind with an empty card id, or the id of no bound card, is refused to the caller's listener. */
	@Test
	public void unbindOfAnEmptyOrUnknownCardIdIsRefusedToTheCaller() throws Exception {
		String walletId = registerWallet();
		SSBindCardModelVO unbind = new SSBindCardModelVO();
		unbind.setWalletId(walletId);
		// A card object with no id set is the empty case.
		unbind.setSelectedWalletCard(new SSWalletCardVO());
		Heard heard = new Heard();
		SSMobileWalletSdk.performUnbindCard(activity, unbind, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		// No card id is refused with 80001.
		assertEquals("80001", ((SSError) await(heard, "onError")).getCode());
		// The same model is reused with the id of no bound card.
		unbind.getSelectedWalletCard().setCardId("NOCARD01");
		SSMobileWalletSdk.performUnbindCard(activity, unbind, listener(SSWalletSdkListener.class, heard, Constants.MSS_SERVER_API_ENDPOINT_INIT));
		// An unknown card id is refused with 80003.
		assertEquals("80003", ((SSError) await(heard, "onError")).getCode());
	}

	/** The card scanner's view, rebuilt as the scanner screen rebuilds it at each resume, keeps one camera container. */
	@Test
	public void cardScannerViewRebuiltAtResumeKeepsOneContainer() {
		CardScannerView scanner = new CardScannerView(activity);
		scanner.restartPreview(true);
		// After the rebuild, exactly one child is expected rather than one more per rebuild.
		assertEquals(1, scanner.getChildCount());
	}

	/** The consumer QR carries the customer's own full name. */
	@Test
	public void consumerQrCarriesTheCustomersName() throws Exception {
		String qr = QrSampleGenerator.generateConsumerQr("80001000001", "900101145678", "Aisyah Rahman", MOBILE, "aisyah@example.com");
		// The name is the third sub-field of the first reserved dynamic template in the map's
		// order, held as the hex of its UTF-8 bytes.
		String name = ConsumerQR.decode(qr).getSsReservedDynamicTemplateMap().values().iterator().next().get(2).getContent();
		// Decoding the hex and reading it as UTF-8 has to give back the name passed in.
		assertEquals("Aisyah Rahman", new String(HexUtil.decode(name), "UTF-8"));
	}

	@Test
	public void registerThenSyncShowsTheNewEmptyWallet() throws Exception {
		String walletId = registerWallet();
		SSWalletCardModelVO cards = sync(walletId);
		// A new wallet has exactly one card, and its balance is 0.
		assertEquals(1, cards.getWalletCardList().size());
		assertEquals("0", cards.getWalletCardList().get(0).getCardBalance());
	}
}
