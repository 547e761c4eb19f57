/*
 * Drives the profile tab. It shows the member's cached profile, refreshes it from the server,
 * formats balances and expiry per country, draws the username as a QR code and routes each row tap
 * to another screen. Logout and the wallet-pay row share one chain of wallet SDK calls:
 * initSdkFirstTime, then a data sync or initSdk and performLoginWallet, ending in
 * performMssPayWallet or in performLogoutWallet and callLogout. The isFromMssProfile and
 * isFromLogout flags tell the first-time init callback which chain to resume. One progressDialog
 * is shared across these async callbacks, and most dialogs appear only while the profile tab is
 * current in either tab set.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.github.quadanex.statusbar.StatusBarColorManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltalin.android.http.DataHandler;

import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FcmNotificationDTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkLoginListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSLoginModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host must be a TabHostActivity, since onResume casts the attached activity to it
 * and every dialog checks that class's static current-tab fields. Lasting state lives in AppCache;
 * the fields here hold views, flow flags and the one shared progress dialog.
 */
public class ProfileFragment extends Fragment {
	/**
	 * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
	 * The callbacks in retrieveMemberProfile test it before building dialogs, while most other
	 * callbacks use it directly.
	 */
	protected Activity mActivity;

	/**
	 * Request codes passed to startActivityForResult. onActivityResult compares them in a fixed
	 * chain where the first equal code wins, so each value must differ from the others and from
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private final int REQUEST_USER_LOGIN = 111;
	private final int REQUEST_USER_REGISTER_EWALLET = 222;
	private final int REQUEST_USER_LOGIN_EWALLET = 333;
	private final int REQUEST_VIEW_TRANSACTION_HISTORY = 444;
	private final int REQUEST_ACCOUNT_SETTING = 666;
	private final int REQUEST_LOGIN_OTP_VALIDATE = 777;

	/**
	 * Views bound once in onCreateView. The clickable rows are disabled on tap to block double
	 * taps and are re-enabled in onResume or by the flow they started.
	 */
	private ImageView imgUserProfileQRCode, imgNotificationIconUserProfile;
	private TextView lblUsernameUserProfile, lblUserIdUserProfile, lblCashPointValueUserProfile,
			lblRewardPointValueUserProfile, lblExpiryDateValueUserProfile, lblAvailableCashPointValue;
	private LinearLayout layoutNotificationsUserProfile, layoutTrxHistoryUserProfile, layoutMSSPayUserProfile,
			layoutAffiliateQRCodeUserProfile, layoutAccountSettingUserProfile, layoutLogoutUserProfile,
			layoutHelpCenterUserProfile, layoutReferralLinkUserProfile;
	private RelativeLayout layoutProfileComponentsContainer;
	private ContentLoadingProgressBar loadingProgressBar;

	/**
	 * Checked when a scan result arrives. When true, the scanned text is stored as an affiliate
	 * registration link; when false, only http or https text is opened in a browser. It starts
	 * false.
	 */
	private Boolean isAffiliateScan = false;
	/**
	 * Record which button began the wallet SDK chain. The click handlers set them as a pair, and
	 * the completion of initSdkFirstTime reads them to pick the pay route or performLogoutWallet,
	 * then clears the flag it used.
	 */
	private boolean isFromMssProfile = false, isFromLogout = false;

	/**
	 * Created in onCreateView. The SDK callbacks use it to log models and to store wallet data as
	 * JSON, so those flows depend on onCreateView having run first.
	 */
	private Gson gson;

	/**
	 * One dialog shared by the logout and wallet flows. Callbacks dismiss it, mostly only when the
	 * profile tab is current, and initSdk reuses it instead of creating another when one already
	 * exists.
	 */
	private ProgressDialog progressDialog;

	// Google Logout
	GoogleSignInClient mGoogleSignInClient;

	/**
	 * strUserId holds the raw username from the last updateUserProfile and is passed to the QR
	 * screen, so it is null until a profile has been shown. strReferralId carries the cached
	 * referral ID into the login intent after logout has cleared user data.
	 */
	private String strUserId, strReferralId;

	/**
	 * Inflates the layout, styles the status bar, binds the views, hides the content behind a
	 * spinner and starts the profile fetch when online. Every click listener is wired here. The
	 * Google client is built only when the stored provider is Google, because socialOAuthLogout
	 * uses it only on that path.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before inflation so that the inflated layout and the getString calls below resolve
		// in the selected language.
		Util.applyChangeLanguage(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		// Indonesia styles the window directly; every other country, and a missing country, use
		// StatusBarColorManager. updateStatusBarBackgroundColor holds the same branches, so the
		// two must be changed together. mActivity is already set here because onAttach runs before
		// onCreateView.
		if (AppCache.isHaveCountry()) {
			if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
				Window window = mActivity.getWindow();
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
				// The light-status-bar flag draws dark icons so they stay visible on the white
				// bar.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				StatusBarColorManager manager = new StatusBarColorManager(mActivity);
				manager.setStatusBarColorRes(android.R.color.transparent, true, false);
				manager.setStatusBarBackground(R.color.colorWhite, true, false);
				manager.setLightStatusBar(true);
			}
		} else {
			StatusBarColorManager manager = new StatusBarColorManager(mActivity);
			manager.setStatusBarColorRes(android.R.color.transparent, true, false);
			manager.setStatusBarBackground(R.color.colorWhite, true, false);
			manager.setLightStatusBar(true);
		}

		imgUserProfileQRCode = rootView.findViewById(R.id.imgUserProfileQRCode);
		lblUsernameUserProfile = rootView.findViewById(R.id.lblUsernameUserProfile);
		lblUserIdUserProfile =  rootView.findViewById(R.id.lblUserIdUserProfile);
		lblCashPointValueUserProfile =  rootView.findViewById(R.id.lblCashPointValueUserProfile);
		lblRewardPointValueUserProfile =  rootView.findViewById(R.id.lblRewardPointValueUserProfile);
		lblExpiryDateValueUserProfile =  rootView.findViewById(R.id.lblExpiryDateValueUserProfile);
		layoutNotificationsUserProfile = rootView.findViewById(R.id.layoutNotificationsUserProfile);
		layoutTrxHistoryUserProfile = rootView.findViewById(R.id.layoutTrxHistoryUserProfile);
		layoutMSSPayUserProfile =  rootView.findViewById(R.id.layoutMSSPayUserProfile);
		layoutAffiliateQRCodeUserProfile = rootView.findViewById(R.id.layoutAffiliateQRCodeUserProfile);
		layoutAccountSettingUserProfile = rootView.findViewById(R.id.layoutAccountSettingUserProfile);
		layoutLogoutUserProfile = rootView.findViewById(R.id.layoutLogoutUserProfile);
		layoutProfileComponentsContainer = rootView.findViewById(R.id.layoutProfileComponentsContainer);
		loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
		imgNotificationIconUserProfile = rootView.findViewById(R.id.imgNotificationIconUserProfile);
		lblAvailableCashPointValue = rootView.findViewById(R.id.lblAvailableCashPointValue);

		layoutHelpCenterUserProfile = rootView.findViewById(R.id.layoutHelpCenterUserProfile);
		layoutReferralLinkUserProfile = rootView.findViewById(R.id.layoutReferralLinkUserProfile);

		TextView lblAppVersion =  rootView.findViewById(R.id.lblAppVersion);
		// Fixed label text. It is not read from the installed package, so it changes only when
		// this string is edited.
		lblAppVersion.setText(String.format("%s %s", "Version ", "4.2.6"));

		// The content stays hidden behind the spinner until updateUserProfile finds cached member
		// JSON and swaps the two back.
		layoutProfileComponentsContainer.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.VISIBLE);
		// MULTIPLY tints the spinner's indeterminate drawable with the primary color.
		loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity,
				R.color.my_primary_color), PorterDuff.Mode.MULTIPLY );

		// Declare GSON
		gson = new Gson();

		// Offline, no fetch is made. The spinner is hidden, the labels keep their layout text, and
		// the no-connection alert appears only if the profile tab is current.
		if (Util.isOnline(mActivity)) {
			retrieveMemberProfile();
		} else {
			loadingProgressBar.setVisibility(View.GONE);
			layoutProfileComponentsContainer.setVisibility(View.VISIBLE);
			// There are two tab enums, one for each tab layout, and a match in either counts as
			// the profile tab being visible. The same test guards nearly every dialog in this
			// fragment.
			if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
				Util.showAlertDialog(getActivity(),
						getString(R.string.alert_dialog_info_title),
						getString(R.string.alert_dialog_no_internet_connection_message));
			}
		}

		// Set onclick listener for logout layout
		layoutLogoutUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once so a second tap cannot open another dialog. Cancel re-enables
				// it, and OK leads to performLogoutService, which re-enables it after showing the
				// progress dialog.
				layoutLogoutUserProfile.setEnabled(false);
				// Log out service
				if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("");
					builder.setCancelable(false);
					builder.setMessage(getString(R.string.alert_dialog_logout_message));
					builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flags are set before the service call because the first-time SDK
							// init may run, and its completion reads them to continue with the
							// wallet logout.
							isFromLogout = true;
							isFromMssProfile = false;
							performLogoutService();
						}
					});
					builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							layoutLogoutUserProfile.setEnabled(true);
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});

		imgUserProfileQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigate user to show his user QR code activity
				Intent showUserQRCodeActivity = new Intent(getActivity(), ShowUserQrCodeActivity.class);
				// Sends the name as it appears on the label and the raw username held in
				// strUserId. Before any profile has been shown, the username extra is null.
				showUserQRCodeActivity.putExtra("fullname", lblUsernameUserProfile.getText().toString());
				showUserQRCodeActivity.putExtra("username", strUserId);
				startActivity(showUserQRCodeActivity);
			}
		});

		// Set onclick for mss pay layout
		layoutMSSPayUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks repeat taps and shows the progress dialog before any SDK call. When the
				// SDK is not initialized and the device is not marked rooted: a session already
				// marked validating goes to initSdkFirstTime, any other stored session value ends
				// in invalidSessionRouteToLogin, and no session is first marked validating and
				// then initialized. A rooted device gets the alert. An initialized SDK goes
				// straight to performMssPayWallet.
				layoutMSSPayUserProfile.setEnabled(false);
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
				isFromMssProfile = true;
				isFromLogout = false;
				if (!AppCache.isSdkInitialized()) {
					if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {

						if (AppCache.isHaveSession()) {
							if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
								initSdkFirstTime();
							} else {
								invalidSessionRouteToLogin();
							}
						} else {
							AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
							initSdkFirstTime();
						}
					} else {
						if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
							progressDialog.dismiss();
						getRootedPhoneAlertView();
					}
				} else {
					performMssPayWallet();
				}
			}
		});

		// Set transaction history onclick listener
		layoutTrxHistoryUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Re-enabled in onResume when the user comes back from the history screen.
				layoutTrxHistoryUserProfile.setEnabled(false);
				performGetTransactionHistory();
			}
		});

		layoutNotificationsUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutNotificationsUserProfile.setEnabled(false);
				// A user who is not logged in goes to login for a result, and onActivityResult
				// then redraws the profile.
				if (AppCache.isLogin()) {
					Intent intent = new Intent(getActivity(), NotificationInboxActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_USER_LOGIN);
				}
			}
		});

		layoutAffiliateQRCodeUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutAffiliateQRCodeUserProfile.setEnabled(false);
				// A non-empty cached affiliate code opens the QR screen. A null or empty one opens
				// the code editor with isEdit false, so the user creates a code first.
				if (AppCache.isLogin()) {
					if (AppCache.getString("AFFILIATE_CODE_PREF")
							!= null && AppCache.getString("AFFILIATE_CODE_PREF").length() > 0) {
						startActivity(new Intent(getActivity(), AffiliateQrCodeActivity.class));
					} else {
						Intent intent = new Intent(getActivity(), AffiliateCodeEditedActivity.class);
						intent.putExtra("isEdit", false);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, REQUEST_USER_LOGIN);
				}
			}
		});

		// Edit account setting service
		layoutAccountSettingUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutAccountSettingUserProfile.setEnabled(false);
			    // Navigate user to edit account setting activity
				Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
				// Returns to onActivityResult, where RESULT_OK refetches the profile from the
				// server rather than redrawing from cache.
				startActivityForResult(intent, REQUEST_ACCOUNT_SETTING);
			}
		});

		layoutHelpCenterUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutHelpCenterUserProfile.setEnabled(false);
				// ACTION_VIEW with the help-centre URL hands the page to whichever installed app
				// handles it.
				Intent browser = new Intent(Intent.ACTION_VIEW);
				browser.setData(Uri.parse(Constants.MSS_HELP_CENTER_URL));
				startActivity(browser);
			}
		});

		// Get Google Sign In Options
		if (AppCache.isHaveSocialProvider()) {
			// The client exists only for Google sign-ins. socialOAuthLogout calls it only when
			// this same provider string is stored.
			if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
				GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
						.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.build();
				// Get Google Sign In Client
				mGoogleSignInClient = GoogleSignIn.getClient(mActivity, googleSignInOptions);
			}
		}

		layoutReferralLinkUserProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigate user to referral link activity
				Intent intent = new Intent(mActivity, ReferralLinkActivity.class);
				startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * Repeats the status bar styling of onCreateView for the stored country. mActivity must be
	 * attached because its window is changed directly.
	 */
	public void updateStatusBarBackgroundColor() {
		if (AppCache.isHaveCountry()) {
			if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
				Window window = mActivity.getWindow();
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				StatusBarColorManager manager = new StatusBarColorManager(mActivity);
				manager.setStatusBarColorRes(android.R.color.transparent, true, false);
				manager.setStatusBarBackground(R.color.colorWhite, true, false);
				manager.setLightStatusBar(true);
			}
		} else {
			StatusBarColorManager manager = new StatusBarColorManager(mActivity);
			manager.setStatusBarColorRes(android.R.color.transparent, true, false);
			manager.setStatusBarBackground(R.color.colorWhite, true, false);
			manager.setLightStatusBar(true);
		}
	}

	/**
	 * Signs out of whichever social provider AppCache records; an unrecognised value does nothing.
	 * The Facebook logOut returns at once, the Google sign-out finishes later and only logs, and
	 * Apple sign-ins are cleared through Firebase Auth. Callers in this fragment check
	 * isHaveSocialProvider before calling it.
	 */
	private void socialOAuthLogout() {
		if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_FACEBOOK)) {
			LoginManager.getInstance().logOut();
			Log.d("Facebook", "Logged Out");
		} else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_GOOGLE)) {
			// Google Sign-out
			mGoogleSignInClient.signOut()
					.addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.d("Google", "Logged Out");
						}
					});
		} else if (AppCache.getString("SOCIAL_OAUTH_PROVIDER").equals(Constants.SOCIAL_OAUTH_PROVIDER_APPLE)) {
			// Logout Firebase
			FirebaseAuth.getInstance().signOut();
			Log.d("Apple", "Logged Out");
		}
	}

	/**
	 * Reached when a stored session value is anything other than validating. The dialog cannot be
	 * cancelled. Its OK signs out of the social provider, clears user data, redraws the profile
	 * and opens login. If the profile tab is not current, no dialog is shown and nothing is
	 * cleared.
	 */
	private void invalidSessionRouteToLogin() {
		// Inform user that failed to retrieve member profile
		if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.alert_dialog_info_title));
			builder.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
			builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clear user data and pref
					if (AppCache.isHaveSocialProvider()) {
						// Social OAuth Logout
						socialOAuthLogout();
					}
					// Runs before updateUserProfile, which then redraws from whatever member JSON
					// the cache still holds.
					AppCache.clearUserData();
					updateUserProfile();
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// CLEAR_TASK together with NEW_TASK finishes every activity in the task, so
					// Back from the login screen cannot return to the signed-in screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			});
			builder.show();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast relies on the fragment's context being its host activity. onResume later casts
		// that same activity to TabHostActivity.
		mActivity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to an activity that is going away. Callbacks
		// that arrive later see null.
		mActivity = null;
	}

	/**
	 * Rooted-device alert used by the pay click handler and by logout. OK re-enables the row whose
	 * flow raised the alert, chosen by the flags, and resets that flag. The logout flag is checked
	 * first, so if both flags were set, only the logout row comes back.
	 */
	private void getRootedPhoneAlertView() {
		if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.alert_dialog_info_title));
			builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
			builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (isFromLogout) {
						layoutLogoutUserProfile.setEnabled(true);
						isFromLogout = false;
					} else if (isFromMssProfile) {
						layoutMSSPayUserProfile.setEnabled(true);
						isFromMssProfile = false;
					}
				}
			});
			builder.show();
		}
	}

	/*
	* Activity Result
	* */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check if login intent has activity result
		if (requestCode == REQUEST_USER_LOGIN) {
			// After a successful login, the device ID is created once and then kept. The FCM token
			// is sent to the server unless the cache already holds the same token, compared
			// ignoring case: a cached "abc" and a current "ABC" make no call, while a null or
			// empty cache always calls touch. The profile is redrawn for any RESULT_OK, whether or
			// not the user is logged in.
			if (resultCode == Activity.RESULT_OK) {
				if (AppCache.isLogin()) {
					if (AppCache.getString("DEVICE_ID_PREF") == null || AppCache.getString("DEVICE_ID_PREF").length() == 0) {
						AppCache.putString("DEVICE_ID_PREF", Util.generateID(mActivity));
					}

					// The activity-scoped listener is removed when mActivity stops, so a token
					// that arrives after that is dropped and touch is not called.
					FirebaseInstanceId.getInstance().getInstanceId()
							.addOnSuccessListener(mActivity, new OnSuccessListener<InstanceIdResult>() {
								@Override
								public void onSuccess(InstanceIdResult instanceIdResult) {
									String fcmToken = instanceIdResult.getToken();
									Util.log("FCM TOKEN : " + fcmToken);

									try {
										JSONObject postData = new JSONObject();
										// Both name and device_id carry the cached device ID.
										postData.put("name", AppCache.getString("DEVICE_ID_PREF"));
										postData.put("registration_id", fcmToken);
										postData.put("type", "android");
										postData.put("device_id", AppCache.getString("DEVICE_ID_PREF"));

										if (AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") != null &&
												AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF").length() > 0) {
											if (!fcmToken.equalsIgnoreCase(
													AppCache
															.getString("FCM_NOTIFICATION_TOKEN_PREF"))) {
												// Make api call to save fcm token
												touch(postData.toString(), fcmToken);
											}
										} else {
											// Make api call to save fcm token
											touch(postData.toString(), fcmToken);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
				// Update user profile data once user has logged in
				updateUserProfile();
			}
		} else if (requestCode == REQUEST_LOGIN_OTP_VALIDATE) {
			// For the OTP result: RESULT_OK with a data intent only dismisses the dialog,
			// RESULT_OK without data continues to performMssPayWallet, and any other result
			// dismisses the dialog whichever tab is current.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
						progressDialog.dismiss();
				} else
					performMssPayWallet();
			} else if (progressDialog != null)
				progressDialog.dismiss();
		} else if (requestCode == REQUEST_USER_LOGIN_EWALLET) {
			// Result from the wallet info screen that performMssPayWallet opens.
			if (resultCode == Activity.RESULT_OK) {
				// Update user profile data once user has logged in
				updateUserProfile();
			}
		} else if (requestCode == REQUEST_USER_REGISTER_EWALLET) {
			// The profile is redrawn from cache for any RESULT_OK, whatever balance extra came
			// back.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getStringExtra("regWalletBalance") != null) {
					String balance = data.getStringExtra("regWalletBalance");
					if (balance.length() > 0) {

					}
				}
				// Update user profile data once user has sign up card
				updateUserProfile();
			}
		} else if (requestCode == REQUEST_VIEW_TRANSACTION_HISTORY) {
			// Both this result and the account setting result refetch the profile from the server
			// instead of only redrawing from cache.
			if (resultCode == Activity.RESULT_OK)
				retrieveMemberProfile();
		} else if (requestCode == REQUEST_ACCOUNT_SETTING) {
			if (resultCode == Activity.RESULT_OK) {
				// Update user profile data once user has edited profile
				retrieveMemberProfile();
			}
		} else if(requestCode == IntentIntegrator.REQUEST_CODE) {
			// Only RESULT_OK is handled; a cancelled scan does nothing. Empty or missing content
			// shows the invalid-QR alert. In affiliate mode the content is appended to a
			// registration URL constant: Indonesia has its own, and every other case, Malaysia
			// included, shares one. Scanning "X" outside Indonesia stores
			// REGISTER_WITH_AFFILIATE_URL + "X".
			if (resultCode == Activity.RESULT_OK) {
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
						data);
				if (result.getContents() != null && result.getContents().length() > 0) {
					if (isAffiliateScan) {
						if (AppCache.isHaveCountry()) {
							if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
								AppCache.putString("AFFILIATE_CODE_PREF",
										Constants.INDONESIA_REGISTER_WITH_AFFILIATE_URL + result.getContents());
							} else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
								AppCache.putString("AFFILIATE_CODE_PREF",
										Constants.REGISTER_WITH_AFFILIATE_URL + result.getContents());
							} else {
								AppCache.putString("AFFILIATE_CODE_PREF",
										Constants.REGISTER_WITH_AFFILIATE_URL + result.getContents());
							}
						} else {
							AppCache.putString("AFFILIATE_CODE_PREF",
									Constants.REGISTER_WITH_AFFILIATE_URL + result.getContents());
						}
						Intent intent = new Intent(getActivity(), AffiliateQrCodeActivity.class);
						startActivity(intent);
					} else {
						if (result.getContents().startsWith("http://") || result.getContents().startsWith("https://")) {
							// Navigate user to opened scanned url in default web browser
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(result.getContents()));
							startActivity(intent);
						} else {
							if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
								// Clarify to user that is an invalid QR Code
								Util.showAlertDialog(getActivity(),
										getString(R.string.alert_dialog_info_title),
										getString(R.string.alert_dialog_invalid_qrcode_error_message));
							}
						}
					}
				} else {
					if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
						Util.showAlertDialog(getActivity(),
								getString(R.string.alert_dialog_info_title),
								getString(R.string.alert_dialog_invalid_qrcode_error_message));
					}
				}
			}
		} else {
			// Codes not matched above fall through to the base implementation.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Each return to the tab refreshes the badge and re-enables the rows that taps disable. The
	 * logout row is left out; its own dialogs and performLogoutService re-enable it. Outside
	 * Indonesia the host activity also rechecks its unread count. This cast assumes the host is a
	 * TabHostActivity, and the check is skipped when no country is stored.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Check is there unread notification message
		checkNotificationUnreadCount();

		if (layoutNotificationsUserProfile != null)
			layoutNotificationsUserProfile.setEnabled(true);
		if (layoutTrxHistoryUserProfile != null)
			layoutTrxHistoryUserProfile.setEnabled(true);
		if (layoutMSSPayUserProfile != null)
			layoutMSSPayUserProfile.setEnabled(true);
		if (layoutAffiliateQRCodeUserProfile != null)
			layoutAffiliateQRCodeUserProfile.setEnabled(true);
		if (layoutAccountSettingUserProfile != null)
			layoutAccountSettingUserProfile.setEnabled(true);
		if (layoutHelpCenterUserProfile != null)
			layoutHelpCenterUserProfile.setEnabled(true);

		// Log when profile fragment is the current tab
		if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB  || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID)
			Log.d("Fragment", "Current Tab is ProfileFragment");

		if (AppCache.isHaveCountry()) {
			if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
				((TabHostActivity) mActivity).checkNotificationUnreadCount();
			}
		}
	}

	/**
	 * Opened for a result so that RESULT_OK can trigger a fresh profile fetch.
	 */
	private void performGetTransactionHistory() {
		startActivityForResult(new Intent(getActivity(), TransactionHistoryActivity.class),
				REQUEST_VIEW_TRANSACTION_HISTORY);
	}

	/*
	* Update User Profile
	* */
	private void updateUserProfile() {
		// A local Gson, separate from the field.
		Gson gson = new Gson();
		if (AppCache.getString("MEMBER_JSON_PREF") != null &&
				AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
			if (AppCache.isHaveCountry()) {
				if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
					layoutMSSPayUserProfile.setVisibility(View.GONE);
					layoutHelpCenterUserProfile.setVisibility(View.GONE);
					layoutReferralLinkUserProfile.setVisibility(View.GONE);
				} else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
					layoutMSSPayUserProfile.setVisibility(View.VISIBLE);
					layoutHelpCenterUserProfile.setVisibility(View.VISIBLE);
					layoutReferralLinkUserProfile.setVisibility(View.VISIBLE);
				} else {
					layoutMSSPayUserProfile.setVisibility(View.VISIBLE);
					layoutHelpCenterUserProfile.setVisibility(View.VISIBLE);
					layoutReferralLinkUserProfile.setVisibility(View.VISIBLE);
				}
			} else {
				layoutMSSPayUserProfile.setVisibility(View.VISIBLE);
				layoutHelpCenterUserProfile.setVisibility(View.VISIBLE);
				layoutReferralLinkUserProfile.setVisibility(View.VISIBLE);
			}

			// Parses the JSON that retrieveMemberProfile stores through
			// AppCache.updateMemberProfile.
			MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"),
					MemberProfileDTO.class);

			if (memberProfileDTO != null) {
				// Update username label with user's name
				lblUsernameUserProfile.setText(memberProfileDTO.name);

				// Update user id label with user's username
				String strUserId = String.format(Locale.ENGLISH, "%s: %s",
						getString(R.string.profile_fragment_lbl_user_id), memberProfileDTO.username);
				lblUserIdUserProfile.setText(strUserId);

				this.strUserId = memberProfileDTO.username;

				// Everything in this block shares one catch. The first exception skips the
				// remaining labels and the QR code, which keep their previous content.
				try {
					if (AppCache.isHaveCountry()) {
						// Indonesia shows whole numbers with dots for grouping. Malaysia, other
						// countries and no country show cash balances to two decimals.
						if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
							if (memberProfileDTO.date_of_expiry != null &&
									memberProfileDTO.date_of_expiry.length() > 0) {
								// The UTC offset is written into the pattern: +07:00 here, +08:00
								// in the other branches. The code takes an unchanged result as a
								// sign that this pattern did not apply and retries with a pattern
								// that includes milliseconds.
								String strFormattedDate = Util.getFormatedDate(
										memberProfileDTO.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+07:00", "dd/MM/yyyy");
								if (strFormattedDate.equalsIgnoreCase(memberProfileDTO.date_of_expiry)) {
									lblExpiryDateValueUserProfile.setText(
											Util.getFormatedDate(memberProfileDTO.date_of_expiry,
													"yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", "dd/MM/yyyy"));
								} else {
									lblExpiryDateValueUserProfile.setText(strFormattedDate);
								}
							} else {
								// A null or empty expiry shows the N/A string.
								lblExpiryDateValueUserProfile.setText(getString(R.string.na_text));
							}

							// Set cash point to the label
							if (memberProfileDTO.cp_balance != null &&
									memberProfileDTO.cp_balance.length() > 0) {
								DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
								// A decimal part is rounded; a non-numeric value throws, and the
								// outer catch then skips every later label and the QR code. For
								// example, 1234567 formats as "1,234,567", and the replace turns it
								// into "1.234.567".
								String inString = decimalFormat.format(Double.parseDouble(memberProfileDTO.cp_balance));
								lblCashPointValueUserProfile.setText(inString.replace(",", "."));
							} else {
								lblCashPointValueUserProfile.setText(getString(R.string.na_text));
							}

							if (memberProfileDTO.cp_available != null &&
									memberProfileDTO.cp_available.length() > 0) {
								DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
								// Same formatting as the cash balance above.
								String inString = decimalFormat.format(Double.parseDouble(memberProfileDTO.cp_available));
								lblAvailableCashPointValue.setText(inString.replace(",", "."));
							} else {
								lblAvailableCashPointValue.setText(getString(R.string.na_text));
							}


							// Reward points with IDR grouping
							if (memberProfileDTO.rp_balance != 0) {
								DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
								String inString = decimalFormat.format(memberProfileDTO.rp_balance);
								lblRewardPointValueUserProfile.setText(inString.replace(",", "."));
							} else {
								lblRewardPointValueUserProfile.setText(String.valueOf(0));
							}
						} else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
							// Malaysia uses the +08:00 patterns for expiry. Cash values go through
							// String.format with Locale.ENGLISH, so "12.5" shows as "12.50" and
							// "3" as "3.00" whatever the device locale.
							if (memberProfileDTO.date_of_expiry != null &&
									memberProfileDTO.date_of_expiry.length() > 0) {
								String strFormattedDate = Util.getFormatedDate(
										memberProfileDTO.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
								if (strFormattedDate.equalsIgnoreCase(memberProfileDTO.date_of_expiry)) {
									lblExpiryDateValueUserProfile.setText(
											Util.getFormatedDate(memberProfileDTO.date_of_expiry,
													"yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy"));
								} else {
									lblExpiryDateValueUserProfile.setText(strFormattedDate);
								}
							} else {
								lblExpiryDateValueUserProfile.setText(getString(R.string.na_text));
							}

							// Set cash point to the label
							if (memberProfileDTO.cp_balance != null &&
									memberProfileDTO.cp_balance.length() > 0) {
								lblCashPointValueUserProfile.setText(String
										.format(Locale.ENGLISH, "%.2f", Double
												.parseDouble(memberProfileDTO.cp_balance)));
							} else {
								lblCashPointValueUserProfile.setText(getString(R.string.na_text));
							}

							if (memberProfileDTO.cp_available != null &&
									memberProfileDTO.cp_available.length() > 0) {
								lblAvailableCashPointValue.setText(String
										.format(Locale.ENGLISH, "%.2f", Double
												.parseDouble(memberProfileDTO.cp_available)));
							} else {
								lblAvailableCashPointValue.setText(getString(R.string.na_text));
							}


							// Reward points
							if (memberProfileDTO.rp_balance != 0) {
								// Reward points here keep the default-locale grouping with no dot
								// replacement: 1234567 shows as "1,234,567" in an English locale.
								DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
								String inString = decimalFormat.format(memberProfileDTO.rp_balance);
								lblRewardPointValueUserProfile.setText(inString);
							} else {
								lblRewardPointValueUserProfile.setText(String.valueOf(0));
							}
						} else {
							// Countries other than Indonesia and Malaysia follow the Malaysia
							// rules.
							if (memberProfileDTO.date_of_expiry != null &&
									memberProfileDTO.date_of_expiry.length() > 0) {
								String strFormattedDate = Util.getFormatedDate(
										memberProfileDTO.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
								if (strFormattedDate.equalsIgnoreCase(memberProfileDTO.date_of_expiry)) {
									lblExpiryDateValueUserProfile.setText(
											Util.getFormatedDate(memberProfileDTO.date_of_expiry,
													"yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy"));
								} else {
									lblExpiryDateValueUserProfile.setText(strFormattedDate);
								}
							} else {
								lblExpiryDateValueUserProfile.setText(getString(R.string.na_text));
							}

							// Set cash point to the label
							if (memberProfileDTO.cp_balance != null &&
									memberProfileDTO.cp_balance.length() > 0) {
								lblCashPointValueUserProfile.setText(String
										.format(Locale.ENGLISH, "%.2f", Double
												.parseDouble(memberProfileDTO.cp_balance)));
							} else {
								lblCashPointValueUserProfile.setText(getString(R.string.na_text));
							}

							if (memberProfileDTO.cp_available != null &&
									memberProfileDTO.cp_available.length() > 0) {
								lblAvailableCashPointValue.setText(String
										.format(Locale.ENGLISH, "%.2f", Double
												.parseDouble(memberProfileDTO.cp_available)));
							} else {
								lblAvailableCashPointValue.setText(getString(R.string.na_text));
							}


							// Reward points
							if (memberProfileDTO.rp_balance != 0) {
								DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
								String inString = decimalFormat.format(memberProfileDTO.rp_balance);
								lblRewardPointValueUserProfile.setText(inString);
							} else {
								lblRewardPointValueUserProfile.setText(String.valueOf(0));
							}
						}
					} else {
						// With no country stored, the Malaysia rules apply as well.
						if (memberProfileDTO.date_of_expiry != null &&
								memberProfileDTO.date_of_expiry.length() > 0) {
							String strFormattedDate = Util.getFormatedDate(
									memberProfileDTO.date_of_expiry, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd/MM/yyyy");
							if (strFormattedDate.equalsIgnoreCase(memberProfileDTO.date_of_expiry)) {
								lblExpiryDateValueUserProfile.setText(
										Util.getFormatedDate(memberProfileDTO.date_of_expiry,
												"yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd/MM/yyyy"));
							} else {
								lblExpiryDateValueUserProfile.setText(strFormattedDate);
							}
						} else {
							lblExpiryDateValueUserProfile.setText(getString(R.string.na_text));
						}

						// Set cash point to the label
						if (memberProfileDTO.cp_balance != null &&
								memberProfileDTO.cp_balance.length() > 0) {
							lblCashPointValueUserProfile.setText(String
									.format(Locale.ENGLISH, "%.2f", Double
											.parseDouble(memberProfileDTO.cp_balance)));
						} else {
							lblCashPointValueUserProfile.setText(getString(R.string.na_text));
						}

						if (memberProfileDTO.cp_available != null &&
								memberProfileDTO.cp_available.length() > 0) {
							lblAvailableCashPointValue.setText(String
									.format(Locale.ENGLISH, "%.2f", Double
											.parseDouble(memberProfileDTO.cp_available)));
						} else {
							lblAvailableCashPointValue.setText(getString(R.string.na_text));
						}

						// Reward points
						if (memberProfileDTO.rp_balance != 0) {
							DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
							String inString = decimalFormat.format(memberProfileDTO.rp_balance);
							lblRewardPointValueUserProfile.setText(inString);
						} else {
							lblRewardPointValueUserProfile.setText(String.valueOf(0));
						}
					}

					// Drawn only when every label above was formatted without an exception.
					generateQrCode(memberProfileDTO.username);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs whenever JSON is cached, including when fromJson returns null, so the spinner
			// is replaced as soon as any JSON exists.
			layoutProfileComponentsContainer.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress dialog and re-enables the logout row, then picks a logout path. Indonesia
	 * calls the account logout API straight away. Elsewhere, a wallet login needs the wallet SDK
	 * first: initSdkFirstTime runs when the SDK is not initialized, and its completion resumes
	 * with performLogoutWallet because isFromLogout is set, while an initialized SDK goes straight
	 * to performLogoutWallet. Without a wallet login, only callLogout runs.
	 */
	private void performLogoutService() {
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.alert_dialog_progress_dialog_message), true, false);
		layoutLogoutUserProfile.setEnabled(true);
		if (AppCache.isHaveCountry()) {
			if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
				// Indonesia Logout
				callIndonesiaAccountLogout(true);
			} else {
				// The session and rooted-device checks mirror the pay row's click handler.
				if (AppCache.isWalletLogin()) {
					if (!AppCache.isSdkInitialized()) {
						if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
							if (AppCache.isHaveSession()) {
								if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
									initSdkFirstTime();
								} else {
									// Route to login
									invalidSessionRouteToLogin();
								}
							} else {
								AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
								initSdkFirstTime();
							}
						} else {
							if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
								progressDialog.dismiss();
							getRootedPhoneAlertView();
						}
					} else {
						performLogoutWallet(true);
					}
				} else {
					callLogout(true);
				}
			}
		} else {
			// With no stored country, logout takes the same path as a non-Indonesia country.
			if (AppCache.isWalletLogin()) {
				if (!AppCache.isSdkInitialized()) {
					if (!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
						if (AppCache.isHaveSession()) {
							if (AppCache.getString("MSS_SESSION_PREFERENCE").equals(Constants.MSS_SESSION_VALIDATING)) {
								initSdkFirstTime();
							} else {
								// Route to login
								invalidSessionRouteToLogin();
							}
						} else {
							AppCache.putString("MSS_SESSION_PREFERENCE", Constants.MSS_SESSION_VALIDATING);
							initSdkFirstTime();
						}
					} else {
						if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
							progressDialog.dismiss();
						getRootedPhoneAlertView();
					}
				} else {
					performLogoutWallet(true);
				}
			} else {
				callLogout(true);
			}
		}
	}

	/**
	 * End point of the wallet chain. It dismisses the progress dialog, then warns about a rooted
	 * device, or opens the wallet info screen when a wallet ID is cached, or the registration
	 * screen when none is. Both screens return to onActivityResult, where RESULT_OK redraws the
	 * profile.
	 */
	private void performMssPayWallet() {
		if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
			progressDialog.dismiss();

		// The rooted flag is read again here because the SDK error handlers can set it during the
		// chain.
		if (AppCache.getBoolean("ROOTED_PHONE_PREF")) {
			// Inform user that it is rooted phone
			if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setCancelable(false);
				builder.setTitle(getString(R.string.alert_dialog_info_title));
				builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
				builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						layoutMSSPayUserProfile.setEnabled(true);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		} else {
			// Show wallet info if there is a wallet id, else register wallet
			if (AppCache.getString("WALLET_ID_PREF") != null &&
					AppCache.getString("WALLET_ID_PREF").length() > 0) {
				startActivityForResult(new Intent(getActivity(), UserWalletInfoActivity.class),
						REQUEST_USER_LOGIN_EWALLET);
			} else {
				startActivityForResult(new Intent(getActivity(), WalletRegistrationActivity.class),
						REQUEST_USER_REGISTER_EWALLET);
			}
		}
	}

	/**
	 * Encodes the trimmed username with every hyphen removed, so " AB-12-3 " becomes "AB123".
	 * ZXing builds a 400 by 400 QR matrix in UTF-8 with a one-module margin, and each set bit
	 * becomes an opaque black pixel and each clear bit an opaque white one. An encoding failure is
	 * printed and the previous image stays.
	 */
	private void generateQrCode(String strUserId) {
		String strQRCodeUserId;

		if (strUserId.trim().contains("-")) {
			strQRCodeUserId = strUserId.trim().replace("-", "");
		} else {
			strQRCodeUserId = strUserId.trim();
		}

		try {
			Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new MultiFormatWriter().encode(
					strQRCodeUserId, BarcodeFormat.QR_CODE, 400, 400, hints);

			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			// Fills the pixels row by row: pixel (x, y) goes to index y * width + x, so in a
			// 400-wide matrix (5, 2) lands at 805.
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			// ARGB_8888 keeps the full alpha written into the pixel values above.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, 400, 0, 0, width, height);
			imgUserProfileQRCode.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the profile. When the response has resources, it caches the first one as JSON,
	 * redraws, reconciles the wallet ID outside Indonesia and saves any affiliate ID. An empty
	 * response while online and on the profile tab ends in a sign-out dialog; offline, it only
	 * redraws from cache. It runs at view creation when online and after the history or account
	 * setting screens return RESULT_OK.
	 */
	public void retrieveMemberProfile() {
		// Make api call to retrieve member profile
		AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
			@Override
			public void onSuccess(MemberProfileDTO data) {
				Util.log("*** Retrieve Member Profile Success ***");
				if (data.resources != null && data.resources.size() > 0) {
					// Save member profile to shared pref
					MemberProfileDTO memberProfileData = data.resources.get(0);
					Gson gson = new Gson();
					AppCache.updateMemberProfile(gson.toJson(memberProfileData));
					// Update user profile
					updateUserProfile();

					// Wallet validation
					if (!Constants.COUNTRY_CODE_INDONESIA.equals(AppCache.getString("COUNTRY_PREF"))) {
						if (memberProfileData != null) {
							// A server wallet ID wins: a differing local ID, compared ignoring
							// case, is cleared and replaced, and a device with no local ID simply
							// takes the server's. With no server ID, a device holding both a
							// wallet ID and wallet info reports its first card back to the server.
							if (memberProfileData.fasspay_wallet_id != null && memberProfileData.fasspay_wallet_id.length() > 0) {
								// Condition to validate wallet id
								// 1. Fresh Validation
								// 2. Update Wallet ID if wallet has change
								if (AppCache.isHaveWalletID()) {
									// Validate with fasspay wallet id from server
									if (!memberProfileData.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF"))) {
										AppCache.clearWalletId();
										AppCache.putString("WALLET_ID_PREF", memberProfileData.fasspay_wallet_id);
									}
								} else {
									AppCache.putString("WALLET_ID_PREF", memberProfileData.fasspay_wallet_id);
								}
							} else {
								// Wallet ID in server is empty
								// Validate wallet id in device
								if (AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo()) {
									// Reads the cached wallet JSON; only the first card's ID is
									// sent.
									SSWalletCardModelVO walletData = gson.fromJson(
											AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"),
											SSWalletCardModelVO.class);
									// A null or empty card list, or a null first card, sends
									// nothing.
									if (walletData.getWalletCardList() != null && !walletData.getWalletCardList().isEmpty() && walletData.getWalletCardList().get(0) != null) {
										// Create wallet id json body string
										String cardId = walletData.getWalletCardList().get(0).getCardId();
										createSaveWalletIdBodyString(cardId);
									}
								}
							}
						}
					}

					// Runs in every country, after the wallet step.
					if (memberProfileData != null && memberProfileData.affiliate_id != null &&
							memberProfileData.affiliate_id.length() > 0) {
						AppCache.putString("AFFILIATE_ID_REF", memberProfileData.affiliate_id);
					}
				} else {
					// mActivity is null after onDetach, and the response can arrive after that. In
					// that case, as when offline, the cached profile is redrawn instead of showing
					// a dialog.
					if (mActivity != null && Util.isOnline(mActivity)) {
						if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setCancelable(false);
							builder.setTitle(getString(R.string.alert_dialog_info_title));
							builder.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
							builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clear user data and pref
									if (AppCache.isHaveSocialProvider()) {
										// Social OAuth Logout
										socialOAuthLogout();
									}
									// Same sign-out steps as invalidSessionRouteToLogin.
									AppCache.clearUserData();
									updateUserProfile();
									dialog.dismiss();
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								}
							});
							builder.show();
						}
					} else {
						updateUserProfile();
					}
				}
			}

			@Override
			public void onFailure(MemberProfileDTO data) {
				// The failure dialog appears only when online and on the profile tab. Unlike the
				// empty-response path, its OK does not sign out of the social provider before
				// clearing data. Offline failures change nothing.
				Util.log("*** Retrieve Member Profile Failed ***");
				// Inform user that failed to retrieve member profile
				if (mActivity != null && Util.isOnline(mActivity)) {
					if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setCancelable(false);
						builder.setTitle(getString(R.string.alert_dialog_info_title));
						builder.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
						builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clear user data and pref
								AppCache.clearUserData();
								updateUserProfile();
								dialog.dismiss();
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						});
						builder.show();
					}
				}
			}
		});
	}

	/**
	 * Logs the wallet out through the SDK using the cached wallet ID. Completion and error do the
	 * same work: they clear the cached wallet info, login ID and wallet ID, then call callLogout,
	 * so the account logout goes ahead whether or not the wallet logout succeeded. isNormalLogout
	 * is only passed along.
	 */
	private void performLogoutWallet(final boolean isNormalLogout) {
		// Get wallet id string from shared preference
		String strWalletId = AppCache.getString("WALLET_ID_PREF");
		try {
			SSMobileWalletSdk.performLogout(mActivity, strWalletId, new SSWalletSdkListener() {
				@Override
				public String onSubmitRequest(String payload, String payloadUrl) {
					Util.log("*** PerformLogout : onSubmitRequest : payloadUrl : " + payloadUrl);
					if (payload != null) {
						return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_LOGOUT);
					}
					return null;
				}

				@Override
				public void onResponseCompleted(SSResponseVO model) {
					Util.log("*** PerformLogout : onResponseCompleted ***");
					// Clear wallet info before calling logout api
					AppCache.clearWalletInfo();
					AppCache.clearWalletLoginID();
					AppCache.clearWalletId();
					callLogout(isNormalLogout);
				}

				@Override
				public void onError(SSError error) {
					Util.log("*** PerformLogout : onError - " + error.getMessage() +
							" | " + error.getCode());
					// Clear wallet info before calling logout api
					AppCache.clearWalletInfo();
					AppCache.clearWalletLoginID();
					AppCache.clearWalletId();
					callLogout(isNormalLogout);
				}
			});
		} catch (NullArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Account logout. Success and failure run identical steps: keep the referral ID, dismiss the
	 * dialog, sign out of any social provider, clear user data and the SDK-initialized value, then
	 * open login in a fresh task with the referral ID as an extra when there is one. The user is
	 * signed out locally whatever the server answers.
	 */
	private void callLogout(final boolean isNormalLogout) {
		AppApi.logout(new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
			@Override
			public void onSuccess(FcmNotificationDTO data) {
				Util.log("*** Call Logout and Delete FCM Token Success ***");
				// Keep referral id before clearing user data
				if (AppCache.getString("REFERRAL_ID_PREF") != null &&
						AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
					// strReferralId is a field, so when the cached value is empty, an ID saved by
					// an earlier logout in this fragment instance is still sent.
					strReferralId = AppCache.getString("REFERRAL_ID_PREF");
				}
				if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
					progressDialog.dismiss();
				if (AppCache.isHaveSocialProvider()) {
					// Social OAuth Logout
					socialOAuthLogout();
				}
				AppCache.clearUserData();
				AppCache.clearInitializedSdkValue();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The extra is added only for a non-empty referral ID.
				if (strReferralId != null && strReferralId.length() > 0)
					intent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
				startActivity(intent);
			}

			@Override
			public void onFailure(FcmNotificationDTO data) {
				Util.log("*** Call Logout and Delete FCM Token Failed ***");
				// Clear user data even if logout failed
				if (AppCache.getString("REFERRAL_ID_PREF") != null &&
						AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
					strReferralId = AppCache.getString("REFERRAL_ID_PREF");
				}
				if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
					progressDialog.dismiss();
				if (AppCache.isHaveSocialProvider()) {
					// Social OAuth Logout
					socialOAuthLogout();
				}
				AppCache.clearUserData();
				AppCache.clearInitializedSdkValue();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (strReferralId != null && strReferralId.length() > 0)
					intent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Indonesia account logout. It runs the same steps as callLogout on both success and failure,
	 * except that it neither signs out of a social provider nor clears the SDK-initialized value.
	 */
	private void callIndonesiaAccountLogout(final boolean isNormalLogout) {
		AppApi.indonesiaAccountLogout(new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
			@Override
			public void onSuccess(FcmNotificationDTO data) {
				Util.log("*** Call Indonesia Account Logout and Delete FCM Token Success *** " + isNormalLogout);
				// Keep referral id before clearing user data
				if (AppCache.getString("REFERRAL_ID_PREF") != null &&
						AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
					strReferralId = AppCache.getString("REFERRAL_ID_PREF");
				}
				if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
					progressDialog.dismiss();
				AppCache.clearUserData();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (strReferralId != null && strReferralId.length() > 0)
					intent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
				startActivity(intent);
			}

			@Override
			public void onFailure(FcmNotificationDTO data) {
				Util.log("*** Call Indonesia Account Logout and Delete FCM Token Failed ***");
				// Clear user data even if logout failed
				if (AppCache.getString("REFERRAL_ID_PREF") != null &&
						AppCache.getString("REFERRAL_ID_PREF").length() > 0) {
					strReferralId = AppCache.getString("REFERRAL_ID_PREF");
				}
				if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
					progressDialog.dismiss();
				AppCache.clearUserData();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (strReferralId != null && strReferralId.length() > 0)
					intent.putExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID, strReferralId);
				startActivity(intent);
			}
		});
	}

	/*
	* Save user mobile device fcm token for notification service
	* */
	private void touch(String jsonPostData, String fcmToken) {
		// Make api call to save fcm token
		AppApi.touch(jsonPostData, new DataHandler<FcmNotificationDTO>(FcmNotificationDTO.class) {
			@Override
			public void onSuccess(FcmNotificationDTO data) {
				Util.log("*** Save fcm token success ***");
				// Caches the registration ID that the server returns rather than the local token,
				// so the comparison after the next login is made against the server's copy. A
				// failed save leaves the cache unchanged, so the next login sends the token again.
				if (data != null && data.registration_id != null && data.registration_id.length() > 0) {
					AppCache.putString("FCM_NOTIFICATION_TOKEN_PREF", data.registration_id);
				}
			}

			@Override
			public void onFailure(FcmNotificationDTO data) {
				Util.log("*** Save fcm token failed response ***");
			}
		});
	}

	/*
	 * Check notification unread count
	 * */
	private void checkNotificationUnreadCount() {
		// When logged in, the badge follows the server's unread count, and a failed call shows the
		// plain icon. When logged out, the plain icon is set without any call.
		if (AppCache.isLogin()) {
			AppApi.checkNotificationCount(new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
				@Override
				public void onSuccess(NotificationInboxDTO data) {
					// Any count above zero shows the badge; zero or a negative count shows the
					// plain icon.
					if (data.unread_count > 0) {
						imgNotificationIconUserProfile
								.setImageResource(R.drawable.icon_notification_badge);
					} else {
						imgNotificationIconUserProfile
								.setImageResource(R.drawable.icon_notification);
					}
				}

				@Override
				public void onFailure(NotificationInboxDTO data) {
					// Remove notifications icon badge if response failed
					imgNotificationIconUserProfile
							.setImageResource(R.drawable.icon_notification);
				}
			});
		} else {
			// Remove notifications icon badge if not login
			imgNotificationIconUserProfile
					.setImageResource(R.drawable.icon_notification);
		}
	}

	/**
	 * First SDK initialization, using Constants.MSS_PAY_PMK and the cached wallet ID, started by
	 * either the pay row or logout. On success it stores the initialized value and resumes
	 * according to the flags. For pay, a wallet login syncs data, a wallet ID without a login runs
	 * initSdk, and neither goes to performMssPayWallet. For logout, it runs performLogoutWallet.
	 * Each flag is reset after use.
	 */
	private void initSdkFirstTime() {
		// Get wallet id string from shared preference
		String strWalletId = AppCache.getString("WALLET_ID_PREF");
		try {
			SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK,
					strWalletId,
					new SSWalletSdkListener() {
						@Override
						public String onSubmitRequest(String payload, String payloadUrl) {
							Util.log("***** PerformInitFirstTime : onSubmitRequest : payloadUrl : " + payloadUrl);
							// Pass payload to java sdk and after return payload to sdk and perform further server api request
							if (payload != null) {
								return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
							}
							return null;
						}

						@Override
						public void onResponseCompleted(SSResponseVO model) {
							Util.log("***** PerformInitFirstTime onResponseCompleted ******");
							// Save sdk initialized value
							AppCache.putString("MSS_IS_INITIALIZED_SDK", "MSS_IS_INITIALIZED_SDK");
							// isFromMssProfile is checked first, so if both flags were set, only
							// the pay route runs.
							if (isFromMssProfile) {
								if (AppCache.isWalletLogin()) {
									performSyncDataFirstTime();
								} else {
									if (AppCache.isHaveWalletID()) {
										initSdk();
									} else {
										performMssPayWallet();
									}
								}
								isFromMssProfile = false;
							} else if (isFromLogout) {
								// MSS Logout
								performLogoutWallet(true);
								isFromLogout = false;
							}
						}

						@Override
						public void onError(SSError error) {
							// On error, cached wallet info is cleared, the dialog is dismissed and
							// both rows are re-enabled before the error is classified. For
							// application errors: access denied clears a stored wallet login ID
							// and, in a logout flow, continues to performLogoutWallet; the rooted
							// code saves the rooted flag and shows an alert whose OK does the
							// same; any other code clears the login ID and continues logout. Other
							// error types show the message and code, and OK runs that clean-up.
							Util.log("***** PerformInitFirstTime : onError : " + error.getMessage() +
									" | " + error.getCode());
							// Clear saved wallet info
							if (AppCache.isHaveWalletInfo()) {
								AppCache.clearWalletInfo();
							}
							if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
								progressDialog.dismiss();
							layoutLogoutUserProfile.setEnabled(true);
							layoutMSSPayUserProfile.setEnabled(true);
							if (error.getType() == SSErrorType.SSErrorTypeApplication) {
								if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
									if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null &&
											AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
										AppCache.clearWalletLoginID();
										if (isFromLogout) {
											performLogoutWallet(true);
											isFromLogout = false;
										}
									}
								} else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
									// Set here and again in the OK handler, so the flag is saved
									// even when the tab is not current and no alert appears.
									AppCache.putBoolean("ROOTED_PHONE_PREF", true);

									if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
										// Inform user that it is rooted phone
										AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
										builder.setCancelable(false);
										builder.setTitle(getString(R.string.alert_dialog_info_title));
										builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
										builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												AppCache.putBoolean("ROOTED_PHONE_PREF", true);
												if (AppCache.isWalletLogin())
													AppCache.clearWalletLoginID();
												if (isFromLogout) {
													performLogoutWallet(true);
													isFromLogout = false;
												}
												dialog.dismiss();
											}
										});
										builder.show();
									}
								} else {
									if (AppCache.isWalletLogin()) {
										AppCache.clearWalletLoginID();
									}
									if (isFromLogout) {
										performLogoutWallet(true);
										isFromLogout = false;
									}
								}
							} else {
								if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
									builder.setCancelable(false);
									builder.setTitle(getString(R.string.alert_dialog_info_title));
									// The message and code are shown as "message(code)" with no
									// space, for example "Timeout(E01)".
									builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
									builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Uses the error captured from the enclosing callback.
											// Its code decides which login-ID check runs before
											// logout continues.
											if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
												if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null &&
														AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
													AppCache.clearWalletLoginID();
												}
											} else {
												if (AppCache.isWalletLogin()) {
													AppCache.clearWalletLoginID();
												}
											}
											if (isFromLogout) {
												performLogoutWallet(true);
												isFromLogout = false;
											}
											dialog.dismiss();
										}
									});
									builder.show();
								}
							}
						}
					});
		} catch (NullArgumentException e) {
			// When the SDK rejects a null argument, the flow unwinds as it does after an error:
			// the dialog is dismissed, both rows are re-enabled, and a logout flow still finishes
			// through performLogoutWallet.
			e.printStackTrace();
			if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
				progressDialog.dismiss();
			layoutLogoutUserProfile.setEnabled(true);
			layoutMSSPayUserProfile.setEnabled(true);
			if (isFromLogout) {
				performLogoutWallet(true);
				isFromLogout = false;
			}
		}
	}

	/**
	 * Syncs wallet data for a logged-in wallet with a cached wallet ID; without either, it returns
	 * without doing anything. Both submit callbacks relay payloads to the sync endpoint. Success
	 * replaces the cached wallet info with the synced card model and continues to
	 * performMssPayWallet. Errors clear the wallet info and dismiss the dialog, then clear the
	 * login ID on access denied or show an alert for non-application errors.
	 */
	private void performSyncDataFirstTime() {
		if (AppCache.isWalletLogin()) {
			// Before Sync Data Perform check if there is wallet id in shared pref
			if (AppCache.isHaveWalletID()) {
				try {
					SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"),
							new SSWalletSdkSyncDataListener() {
								@Override
								public String onSubmitCheckStatusRequest(String payload, String payloadUrl) {
									Util.log("*** PerformSyncDataFirstTime : onSubmitCheckStatusRequest : payloadUrl : " + payloadUrl);
									if (payload != null) {
										return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
									}
									return null;
								}

								@Override
								public String onSubmitUpdateCdcvmRequest(String payload, String payloadUrl) {
									// Returns null for the CDCVM update request without calling
									// the server.
									return null;
								}

								@Override
								public String onSubmitRequest(String payload, String payloadUrl) {
									Util.log("*** PerformSyncDataFirstTime : onSubmitRequest : payloadUrl : " + payloadUrl);
									// Pass payload to java sdk and after return payload to sdk and perform further server api request
									if (payload != null) {
										return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
									}
									return null;
								}

								@Override
								public void onResponseCompleted(SSResponseVO model) {
									// The cast relies on the sync call completing with a wallet
									// card model.
									SSWalletCardModelVO walletCardModelVO = (SSWalletCardModelVO) model;
									Util.log("*** PerformSyncDataFirstTime : onResponseCompleted ***");
									Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardModelVO));
									// Replace saved wallet info with synced data
									AppCache.clearWalletInfo();
									AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));
									performMssPayWallet();
								}

								@Override
								public void onError(SSError error) {
									Util.log("*** PerformSyncDataFirstTime : onError - " + error.getMessage() +
											" | " + error.getCode());
									// Clear saved wallet info
									if (AppCache.isHaveWalletInfo()) {
										AppCache.clearWalletInfo();
									}
									if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
										progressDialog.dismiss();
									if (error.getType() == SSErrorType.SSErrorTypeApplication) {
										if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
											if (AppCache.isWalletLogin()) {
												AppCache.clearWalletLoginID();
											}
										}
									} else {
										if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
											// MSS Sync Data
											Util.showAlertDialog(getActivity(),
													getString(R.string.alert_dialog_info_title),
													error.getMessage() + "(" + error.getCode() + ")");
										}
									}
								}
							});
				}  catch (NullArgumentException e) {
					e.printStackTrace();
					if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
						progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Called when a wallet ID is cached but there is no wallet login, and again on its own
	 * retries. Success continues to performLoginWallet when a wallet ID is cached, or to
	 * performMssPayWallet when none is. The progress dialog is created here only if none exists
	 * yet. Access denied with a stored login ID clears that ID and retries; the rooted code saves
	 * the flag and alerts; other error types alert, and OK on an access-denied alert also retries.
	 */
	private void initSdk() {
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.alert_dialog_progress_dialog_message), true, false);
		// Get wallet id string from shared preference
		String strWalletId = AppCache.getString("WALLET_ID_PREF");
		try {
			// Same init call and endpoint as initSdkFirstTime, but success here does not store the
			// initialized value and ignores the flow flags.
			SSMobileWalletSdk.performInit(mActivity, Constants.MSS_PAY_PMK,
					strWalletId,
					new SSWalletSdkListener() {
						@Override
						public String onSubmitRequest(String payload, String payloadUrl) {
							Util.log("***** PerformInit : onSubmitRequest : payloadUrl : " + payloadUrl);
							// Pass payload to java sdk and after return payload to sdk and perform further server api request
							if (payload != null) {
								return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
							}
							return null;
						}

						@Override
						public void onResponseCompleted(SSResponseVO model) {
							Util.log("***** PerformInit : onResponseCompleted ******");
							if (AppCache.isHaveWalletID()) {
								performLoginWallet();
							} else {
								performMssPayWallet();
							}
						}

						@Override
						public void onError(SSError error) {
							Util.log("***** PerformInit : onError : " + error.getMessage() +
									" | " + error.getCode());
							// Perform handle access denied error
							if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
								progressDialog.dismiss();
							if (error.getType() == SSErrorType.SSErrorTypeApplication) {
								if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
									// Clear wallet login id before reinitializing
									if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null &&
											AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
										AppCache.clearWalletLoginID();
										// After the login ID is cleared, init is retried. An
										// access-denied error with no login ID left ends the flow.
										if (progressDialog != null)
											progressDialog.show();
										else
											progressDialog = ProgressDialog.show(getActivity(), "",
													getString(R.string.alert_dialog_progress_dialog_message), true, false);
										// Reinitialized Mobile Wallet SDK
										initSdk();
									}
								} else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ROOTED_PHONE)) {
									// This flag makes later taps take the rooted-device branch
									// before any SDK call.
									AppCache.putBoolean("ROOTED_PHONE_PREF", true);

									if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
										// Inform user that it is rooted phone
										AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
										builder.setCancelable(false);
										builder.setTitle(getString(R.string.alert_dialog_info_title));
										builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
										builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.show();
									}
								}
							} else {
								if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
									builder.setCancelable(false);
									builder.setTitle(getString(R.string.alert_dialog_info_title));
									builder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
									builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// In this alert path the retry runs whether or not a
											// login ID was stored, so each OK on an access-denied
											// alert starts one more init.
											if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
												if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null &&
														AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
													AppCache.clearWalletLoginID();
												}
												// Reinitialized Mobile Wallet SDK
												initSdk();
											}
											dialog.dismiss();
										}
									});
									builder.show();
								}
							}
						}
					});
		} catch (NullArgumentException e) {
			e.printStackTrace();
			if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
				progressDialog.dismiss();
		}
	}

	/**
	 * Logs into the wallet by wallet ID; with no cached ID, the model is passed with no login ID
	 * or type set. An OTP request opens WalletOtpValidateActivity for a result, which
	 * onActivityResult handles under REQUEST_LOGIN_OTP_VALIDATE. Success stores any returned login
	 * ID and continues to performMssPayWallet. Errors dismiss the dialog and alert only for
	 * non-application types.
	 */
	private void performLoginWallet() {
		SSLoginModelVO ssLoginModelVO = new SSLoginModelVO();
		if (AppCache.getString("WALLET_ID_PREF") != null &&
				AppCache.getString("WALLET_ID_PREF").length() > 0) {
			// Set wallet id string
			ssLoginModelVO.setLoginId(AppCache.getString("WALLET_ID_PREF"));
			// Set login type to wallet id
			ssLoginModelVO.setLoginType(SSMobileWalletCoreEnumType.LoginType.LoginTypeWalletId);
		}
		try {
			SSMobileWalletSdk.performLogin(mActivity,  ssLoginModelVO, new SSWalletSdkLoginListener() {
				@Override
				public String onSubmitRequest(String payload, String payloadUrl) {
					Util.log("*** PerformLogin : onSubmitRequest : payloadUrl : " + payloadUrl);
					// Pass payload to java sdk and after return payload to sdk and perform further server api request
					if (payload != null) {
						// Login payloads go to the init endpoint constant, as in the two init
						// methods.
						return Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_INIT);
					}
					return null;
				}

				@Override
				public void shouldPerformOTPValidation(SSOtpModelVO otpModelVO) {
					Util.log("*** PerformLogin : shouldPerformOTPValidation ***");
					Util.log("*** SSOtpModelVO :: " + gson.toJson(otpModelVO));
					Intent intent = new Intent(getActivity(), WalletOtpValidateActivity.class);
					// The OTP model travels through the intent as JSON, together with a source
					// marker that tells the OTP screen where it was opened from.
					intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_OTP_MODEL, gson.toJson(otpModelVO));
					intent.putExtra(WalletOtpValidateActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_LOGIN_OTP_VALIDATE_FROM_USER_WALLET_INFO_ACTIVITY);
					startActivityForResult(intent, REQUEST_LOGIN_OTP_VALIDATE);
				}

				@Override
				public void onResponseCompleted(SSResponseVO model) {
					SSLoginModelVO loginModelVO = (SSLoginModelVO) model;
					Util.log("*** PerformLogin : onResponseCompleted ***");
					Util.log("*** SSLoginModelVO :: " + gson.toJson(loginModelVO));
					// Save wallet info to shared pref
					if (loginModelVO.getLoginId() != null && loginModelVO.getLoginId().length() > 0) {
						AppCache.putString("WALLET_LOGIN_ID_PREF", loginModelVO.getLoginId());
					}

					performMssPayWallet();
				}

				@Override
				public void onError(SSError error) {
					Util.log("*** PerformLogin : onError - " + error.getMessage());
					if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
						progressDialog.dismiss();
					// Application-type errors end without a message; only other types are shown to
					// the user.
					if (error.getType() != SSErrorType.SSErrorTypeApplication) {
						if (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID) {
							// MSS Login
							Util.showAlertDialog(getActivity(),
									getString(R.string.alert_dialog_info_title),
									error.getMessage() + "(" + error.getCode() + ")");
						}
					}
				}
			});
		} catch (NullArgumentException e) {
			if (progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.PROFILE_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.PROFILE_TAB_ID))
				progressDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Builds the body for saving the wallet ID from the cached username, the cached wallet ID and
	 * the given card ID. JSONObject.put with a null value removes the key, so a missing cached
	 * username or wallet ID drops that field instead of sending null. A JSON error is printed and
	 * nothing is sent.
	 */
	private void createSaveWalletIdBodyString(String cardId) {
		try {
			JSONObject jsonPostData = new JSONObject();
			jsonPostData.put("username", AppCache.getString("USERNAME_NEW_PREF"));
			jsonPostData.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
			jsonPostData.put("card_id", cardId);
			// Perform save wallet id to server
			saveWalletIdCardId(jsonPostData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results are only logged. As long as the server has no wallet ID and the device keeps its
	 * wallet data, each retrieveMemberProfile sends this save again.
	 */
	private void saveWalletIdCardId(String jsonPostData) {
		// Make api call to save wallet id and card id
		AppApi.saveWalletId(jsonPostData, new DataHandler<WalletDTO>(WalletDTO.class) {
			@Override
			public void onSuccess(WalletDTO data) {
				Util.log("*** Save Wallet ID Card ID Success ***");
			}

			@Override
			public void onFailure(WalletDTO data) {
				Util.log("*** Save Wallet ID Card ID Failed ***");
			}
		});
	}
}
