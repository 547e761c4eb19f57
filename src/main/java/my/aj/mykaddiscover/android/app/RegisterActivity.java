/*
 * Collects sign-up details and submits either a password registration or a social-login
 * registration through AppApi, depending on whether the launching intent carried a social provider
 * extra. onCreate builds the form, pre-fills it from intent extras and installs one of two watcher
 * sets that enable the sign-up button only when the required fields are filled and the terms box
 * is checked. The sign-up click shows a progress dialog, runs local checks, then calls the server.
 * A successful social registration stores tokens, fetches the member profile, reconciles the
 * cached wallet id and opens TabHostActivity; a password registration shows a confirmation and
 * finishes. isContextActive, tracked through onStart, onResume and onStop, decides whether several
 * alerts are shown.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltalin.android.http.DataHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MemberRegistrationDTO;
import my.aj.mykaddiscover.android.model.WalletDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.PermissionChecker;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity handles the MSS member registration
 **/
public class RegisterActivity extends SwipeBackActivity{
	
	/**
	 * Alias for this activity, used as the Context for dialogs, pickers and permission checks
	 * inside the anonymous listeners.
	 */
	private Context context = this;
	private EditText txtAffiliateId, txtSignUpEmail, txtSignUpPassword, txtSignUpConfirmPassword, txtSignUpFullName, txtSignUpPhoneNumber, txtDateOfBirth;
	private Button btnTermsOfService, btnSignUpPrivacyPolicy, btnSignUp;
	private CheckBox checkBoxSignUpTnC;
	private TextView lblCreateAccAndPass;
	/**
	 * Holds the last picked birth date and seeds the picker; it starts at the current time, so the
	 * first picker opens on today.
	 */
	final Calendar myCalendar = Calendar.getInstance();
	/**
	 * Birth date in yyyy-MM-dd form as sent to the server; stays null until the date listener
	 * first runs.
	 */
	private String strFormattedDate;
	/**
	 * Reassigned on every sign-up click and dismissed on each path that ends the attempt.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Public extra keys that callers use to pre-fill the form; they are static but not final, so
	 * callers share one mutable value per key.
	 */
	public static String INTENT_PARAMS_SOCIAL_USERNAME = "socialUserName";
	public static String INTENT_PARAMS_SOCIAL_EMAIL = "socialEmail";
	public static String INTENT_PARAMS_SOCIAL_TOKEN = "socialToken";
	public static String INTENT_PARAMS_SOCIAL_PROVIDER = "socialProvider";

	public static String INTENT_PARAMS_REFERRER_CODE = "referrerId";
	public static String INTENT_PARAMS_IS_FROM_MGM = "isFromMGM";

	private boolean isScrollChoiceSelected = false;
	/**
	 * True between onStart and onStop; alerts from async callbacks and permission results are
	 * skipped when false.
	 */
	private boolean isContextActive = false;
	/**
	 * Set only when the social provider extra is present; it switches both the watcher set and the
	 * sign-up path.
	 */
	private boolean isForSocialOAuth = false;
	/**
	 * Stay empty strings unless the matching extras arrive, and are passed to the social
	 * registration call as they are.
	 */
	private String strSocialOAuthToken = "";
	private String strSocialOAuthProvider = "";
	private boolean isFromMGM = false;
	/**
	 * Request code sent with the camera permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CAMERA_SCANNER_PERMISSION = 111;
	private ImageButton imgQrCodeScanner;
	
	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
		ButterKnife.bind(this);
		// The cache is initialised before anything here reads country, wallet or token values from
		// it.
		AppCache.init(this.context);
		// Runs before setContentView, so whatever it changes is in place before the layout
		// inflates.
		Util.applyChangeLanguage(this);
        setContentView( R.layout.activity_register );

		//Swipe Back Layout
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		//Set status bar color
		Window window = getWindow();

		// setStatusBarColor only takes effect when the translucent status flag is cleared and the
		// window draws system bar backgrounds, so these three steps go together.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMemberRegistration);

		AppImageView topBarBackButton = toolbar.findViewById(R.id.toolbarBackIcon);

		// The custom toolbar back icon just closes the screen; the default home-as-up icon is
		// turned off below.
		topBarBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		CustomFontTextView topBarTitle = toolbar.findViewById(R.id.toolbarTitle);
		topBarTitle.setText( getString( R.string.register_activity_top_bar_title ) );

		// The toolbar must be installed as the action bar before getSupportActionBar can return it
		// for the title and up-icon changes.
		setSupportActionBar(toolbar);

		//Hide default app title
		if( getSupportActionBar() != null )
		{
			// disable the ActionBar home-as-up icon
			getSupportActionBar().setDisplayHomeAsUpEnabled( false );

			// remove default action bar title
			getSupportActionBar().setDisplayShowTitleEnabled( false );
		}

		txtAffiliateId = (EditText) findViewById(R.id.txtAffiliateId);
		txtSignUpEmail = (EditText) findViewById(R.id.txtSignUpEmail);
		txtSignUpPassword = (EditText) findViewById(R.id.txtSignUpPassword);
		txtSignUpConfirmPassword = (EditText) findViewById(R.id.txtSignUpConfirmPassword);
		txtSignUpFullName = (EditText) findViewById(R.id.txtSignUpFullName);
		txtSignUpPhoneNumber = (EditText) findViewById(R.id.txtSignUpPhoneNumber);
		btnTermsOfService = (Button) findViewById(R.id.btnTermsOfService);
		btnSignUpPrivacyPolicy = (Button) findViewById(R.id.btnSignUpPrivacyPolicy);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		checkBoxSignUpTnC = (CheckBox) findViewById(R.id.checkBoxSignUpTnC);
		txtDateOfBirth = (EditText) findViewById(R.id.txtDateOfBirth);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layoutMemberRegistrationContainer);
		LinearLayout scrollViewContainer = (LinearLayout) findViewById(R.id.signUpScrollViewContainer);
		imgQrCodeScanner =  findViewById(R.id.imgQrCodeScanner);
		lblCreateAccAndPass = (TextView) findViewById(R.id.lblCreateAccAndPass);
		// The button starts grey and disabled; only the watchers installed below can enable it.
		signUpButtonState(false);

		// Pre-fills name and email from the social login extras; each field is only overwritten
		// when its extra is non-null.
		if(this.getIntent() != null && this.getIntent().getExtras() != null) {
			if (this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_USERNAME) != null) {
				this.txtSignUpFullName.setText(this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_USERNAME));
			}
			if (this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_EMAIL) != null) {
				this.txtSignUpEmail.setText(this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_EMAIL));
			}
			if (this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_TOKEN) != null) {
				this.strSocialOAuthToken = this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_TOKEN);
			}
			if (this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_PROVIDER) != null) {
				this.strSocialOAuthProvider = this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_PROVIDER);
			}
			// Presence of the provider extra alone switches to social mode, even if no token extra
			// arrived, in which case the empty token is sent.
			if (this.getIntent().getStringExtra(INTENT_PARAMS_SOCIAL_PROVIDER) != null) {
				this.isForSocialOAuth = true;

				this.lblCreateAccAndPass.setText(getString(R.string.register_activity_txt_email_address));
				// Social sign-up collects no password, so both password fields are hidden and left
				// out of the social watcher checks.
				this.txtSignUpPassword.setVisibility(View.GONE);
				this.txtSignUpConfirmPassword.setVisibility(View.GONE);
			}
		}

		// Must run after isForSocialOAuth is settled, because the two watcher sets require
		// different fields.
		if (this.isForSocialOAuth){
			socialOAuthEditTextWatcher();
		}
		else{
			edtTextWatcher();
		}

		// Tapping the background hides the keyboard and drops focus from every text field; any
		// field's window token works since all share this window.
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(txtAffiliateId.getWindowToken(), 0);
				txtAffiliateId.clearFocus();
				txtSignUpEmail.clearFocus();
				txtSignUpPassword.clearFocus();
				txtSignUpConfirmPassword.clearFocus();
				txtSignUpFullName.clearFocus();
				txtSignUpPhoneNumber.clearFocus();
			}
		});
		
		// Same keyboard-hiding behaviour for taps on the scroll view's inner container, which
		// would otherwise swallow the tap.
		scrollViewContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(txtAffiliateId.getWindowToken(), 0);
				txtAffiliateId.clearFocus();
				txtSignUpEmail.clearFocus();
				txtSignUpPassword.clearFocus();
				txtSignUpConfirmPassword.clearFocus();
				txtSignUpFullName.clearFocus();
				txtSignUpPhoneNumber.clearFocus();
			}
		});
 
		// Stores the picked date in two formats: dd/MM/yyyy for display and yyyy-MM-dd for the
		// request. monthOfYear is zero-based, so picking 5 March 1990 arrives as 1990, 2, 5 and
		// yields "05/03/1990" and "1990-03-05". Setting the display text also fires the birth date
		// watcher, which re-checks the sign-up button.
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Locale.US keeps the digits Western regardless of the language set at startup.
				String myFormat = "dd/MM/yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
				txtDateOfBirth.setText(sdf.format(myCalendar.getTime()));
				
				String requestDOBFormat = "yyyy-MM-dd";
				SimpleDateFormat sdfRequest = new SimpleDateFormat(requestDOBFormat, Locale.US);
				strFormattedDate = sdfRequest.format(myCalendar.getTime());

			}

		};
		
		// Not focusable, so a tap opens the picker instead of the keyboard and the text only
		// changes through the date listener.
		txtDateOfBirth.setFocusable(false);

		txtDateOfBirth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keyboard and focus are cleared first so the picker is not covered by the soft
				// keyboard.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    inputManager.hideSoftInputFromWindow(txtAffiliateId.getWindowToken(), 0);
				txtAffiliateId.clearFocus();
				txtSignUpEmail.clearFocus();
				txtSignUpPassword.clearFocus();
				txtSignUpConfirmPassword.clearFocus();
				txtSignUpFullName.clearFocus();
				txtSignUpPhoneNumber.clearFocus();

				// The picker opens on myCalendar, so after a first pick it reopens on the last
				// chosen date.
				DatePickerDialog datePickerDialog =  new DatePickerDialog(context, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));

				//Set the max date of the datepicker to today
				datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

				datePickerDialog.show();
			}
		});

		if(this.getIntent() != null && this.getIntent().getExtras() != null) {

			// A referrer code extra fills the affiliate field only when it is non-empty.
			if (this.getIntent().getStringExtra(INTENT_PARAMS_REFERRER_CODE) != null && this.getIntent().getStringExtra(INTENT_PARAMS_REFERRER_CODE).length() > 0)
			{
				txtAffiliateId.setText(this.getIntent().getStringExtra(INTENT_PARAMS_REFERRER_CODE));
			}

			// When the screen is opened with the isFromMGM flag, the affiliate field is locked and
			// the scanner hidden so the supplied code cannot be replaced.
			if(this.getIntent().getBooleanExtra(INTENT_PARAMS_IS_FROM_MGM, false))
			{
				this.isFromMGM = true;
				txtAffiliateId.setEnabled(false);
				imgQrCodeScanner.setVisibility(View.GONE);
			}
			else
			{
				this.isFromMGM = false;
			}

		}

		btnSignUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//Disable button first to prevent multiple clicks
				btnSignUp.setEnabled(false);

				// Indeterminate and not cancelable, so the user cannot dismiss it by tapping
				// outside while the request is pending.
				progressDialog = ProgressDialog.show(context,"", getString(R.string.alert_dialog_progress_dialog_message), true, false);

				// Password mode checks email format, then a length of at least 8 on the raw text,
				// then an exact match with the confirmation; the first failure stops the chain.
				// For example a 7-character password fails the second check even with a valid
				// email.
				if(!isForSocialOAuth){

					if( !isEmailValid(txtSignUpEmail.getText().toString()) ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						// Each validation alert is not cancelable, so the only way out is OK,
						// which re-enables the sign-up button disabled at the start of the click.
						alertDialogBuilder.setCancelable(false);

						alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
						alertDialogBuilder.setMessage(getString(R.string.alert_dialog_invalid_email_address));
						alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										//Re-enable the sign up button
										btnSignUp.setEnabled(true);

										dialog.dismiss();
									}
								});

						// The progress dialog is dismissed before the alert appears so the two do
						// not stack.
						progressDialog.dismiss();

						alertDialogBuilder.show();
					}
					else if(txtSignUpPassword.getText().toString().length() < 8) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						alertDialogBuilder.setCancelable(false);

						alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
						alertDialogBuilder.setMessage(getString(R.string.alert_dialog_password_minimum_characters));
						alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										//Re-enable the sign up button
										btnSignUp.setEnabled(true);

										dialog.dismiss();
									}
								});

						progressDialog.dismiss();

						alertDialogBuilder.show();
					}
					else if( !txtSignUpConfirmPassword.getText().toString().equals(txtSignUpPassword.getText().toString()) ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						alertDialogBuilder.setCancelable(false);

						alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
						alertDialogBuilder.setMessage(getString(R.string.alert_dialog_password_do_not_match));
						alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										//Re-enable the sign up button
										btnSignUp.setEnabled(true);

										dialog.dismiss();
									}
								});

						progressDialog.dismiss();

						alertDialogBuilder.show();
					}
					else{
						// All local checks passed; the progress dialog stays up and the button
						// stays disabled until the server call's callbacks run.
						performMemberRegistration();
					}
				}
				else{

					// Social mode only checks the email format, since there is no password to
					// validate.
					if( !isEmailValid(txtSignUpEmail.getText().toString()) ) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						alertDialogBuilder.setCancelable(false);

						alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
						alertDialogBuilder.setMessage(getString(R.string.alert_dialog_invalid_email_address));
						alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										//Re-enable the sign up button
										btnSignUp.setEnabled(true);

										dialog.dismiss();
									}
								});

						progressDialog.dismiss();

						alertDialogBuilder.show();
					}
					else{
						performSocialOAuthRegistration();
					}

				}
			}
		});
		
		btnTermsOfService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block a second browser launch from a double tap; onResume re-enables
				// it when the user returns.
				btnTermsOfService.setEnabled(false);

				Intent browserIntent = new Intent(Intent.ACTION_VIEW);

				// Indonesia as the cached country picks the Indonesian terms page; any other
				// country, or no cached country, uses the default page.
				if(AppCache.isHaveCountry()) {
					if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
						browserIntent.setData(Uri.parse(Constants.MSS_TERMS_OF_SERVICE_URL_INDONESIA));
					} else {
						browserIntent.setData(Uri.parse(Constants.MSS_TERMS_OF_SERVICE_URL));
					}
				}
				else{
					browserIntent.setData(Uri.parse(Constants.MSS_TERMS_OF_SERVICE_URL));
				}

			    startActivity(browserIntent);
			}
		});
		
		btnSignUpPrivacyPolicy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same double-tap guard and country choice as the terms button, for the privacy
				// policy page.
				btnSignUpPrivacyPolicy.setEnabled(false);

				Intent browserIntent = new Intent(Intent.ACTION_VIEW);

				if(AppCache.isHaveCountry()) {
					if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
						browserIntent.setData(Uri.parse(Constants.MSS_PRIVACY_POLICY_URL_INDONESIA));
					} else {
						browserIntent.setData(Uri.parse(Constants.MSS_PRIVACY_POLICY_URL));
					}
				}
				else{
						browserIntent.setData(Uri.parse(Constants.MSS_PRIVACY_POLICY_URL));
				}

			    startActivity(browserIntent);
			}
		});

		// The scanner fills the affiliate field through onActivityResult.
		imgQrCodeScanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				routeToReferrerIdScanner();
			}
		});
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Alerts raised by callbacks and permission results check this flag before showing.
		this.isContextActive = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		this.isContextActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Null checks cover a resume before the buttons were looked up; re-enabling undoes the
		// guard set when a browser was launched.
		if( this.btnTermsOfService != null )
		{
			this.btnTermsOfService.setEnabled(true);
		}

		if( this.btnSignUpPrivacyPolicy != null )
		{
			this.btnSignUpPrivacyPolicy.setEnabled(true);
		}

		// Set here as well as in onStart so the flag is true whenever the screen is in the
		// foreground.
		this.isContextActive = true;
	}

	/**
	 * From API 23 the camera permission is checked at runtime; without it a request is sent and
	 * the method returns, and the scan resumes from onRequestPermissionsResult. Below API 23 the
	 * scan starts at once. All three launch sites pass the same extras to ScannerActivity, with
	 * IS_MEMBER_REGISTRATION true.
	 */
	private void routeToReferrerIdScanner()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if(ActivityCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_SCANNER_PERMISSION);

				return;
			}
			else {

				IntentIntegrator qrcodeIntegrator = new IntentIntegrator(this);

				qrcodeIntegrator.setCaptureActivity(ScannerActivity.class);
				qrcodeIntegrator.setOrientationLocked(true);
				qrcodeIntegrator.addExtra("PROMPT_MESSAGE", "");
				qrcodeIntegrator.addExtra("IS_MAKE_PAYMENT", false);
				qrcodeIntegrator.addExtra("IS_AFFILIATE_SCAN", false);
				qrcodeIntegrator.addExtra("INTENT_PARAMS_IS_EDIT", false);
				qrcodeIntegrator.addExtra("IS_MEMBER_REGISTRATION", true);
				// initiateScan starts the capture activity for a result, which comes back in
				// onActivityResult under IntentIntegrator.REQUEST_CODE.
				qrcodeIntegrator.initiateScan();
			}
		}
		else
		{
			IntentIntegrator qrcodeIntegrator = new IntentIntegrator(this);

			qrcodeIntegrator.setCaptureActivity(ScannerActivity.class);
			qrcodeIntegrator.setOrientationLocked(true);
			qrcodeIntegrator.addExtra("PROMPT_MESSAGE", "");
			qrcodeIntegrator.addExtra("IS_MAKE_PAYMENT", false);
			qrcodeIntegrator.addExtra("IS_AFFILIATE_SCAN", false);
			qrcodeIntegrator.addExtra("INTENT_PARAMS_IS_EDIT", false);
			qrcodeIntegrator.addExtra("IS_MEMBER_REGISTRATION", true);
			qrcodeIntegrator.initiateScan();
		}
	}

	/**
	 * Camera requests are judged by re-checking the permission rather than reading grantResults;
	 * all other request codes go to PermissionChecker.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode) {
			case REQUEST_CAMERA_SCANNER_PERMISSION:
				// Granted: starts the scan with the same settings used in
				// routeToReferrerIdScanner.
				if (ActivityCompat.checkSelfPermission(this.context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

					IntentIntegrator qrcodeIntegrator = new IntentIntegrator(this);
					qrcodeIntegrator.setCaptureActivity(ScannerActivity.class);
					qrcodeIntegrator.setOrientationLocked(true);
					qrcodeIntegrator.addExtra("PROMPT_MESSAGE", "");
					qrcodeIntegrator.addExtra("IS_MAKE_PAYMENT", false);
					qrcodeIntegrator.addExtra("IS_AFFILIATE_SCAN", false);
					qrcodeIntegrator.addExtra("INTENT_PARAMS_IS_EDIT", false);
					qrcodeIntegrator.addExtra("IS_MEMBER_REGISTRATION", true);
					qrcodeIntegrator.initiateScan();
				}
				else
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						// After a denial, a false rationale result means the system will no longer
						// ask, so an alert explains the camera is needed, but only while the
						// screen is active; a true result leaves the denial silent.
						if(!shouldShowRequestPermissionRationale(permissions[0]))
						{
							//User has checked "Never ask again"
							if (this.isContextActive) {
								Util.showAlertDialog(this.context, "Info", "Camera permission is required");
							}
						}
					}
				}

				break;

			default:
				PermissionChecker.onRequestPermissionResult(this, requestCode, permissions, grantResults);
				break;
		}
	}

	 /**
	  * Only the scanner request with RESULT_OK is handled; a cancelled scan does nothing, and
	  * other request codes go to the superclass.
	  */
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        if( requestCode == IntentIntegrator.REQUEST_CODE)
	        {
	            if( resultCode == RESULT_OK )
	            {
	                // handle recognized texts here
	                IntentResult intentResult = IntentIntegrator.parseActivityResult( requestCode, resultCode, data );
	                Util.log( "result = " + intentResult.getContents() );

					// The referrer code is everything after the last slash of the scanned text.
					// For example "a/b/ABC123" gives "ABC123"; text with no slash gives
					// lastIndexOf -1, so substring(0) keeps the whole text. Empty or null content
					// shows an error alert instead, if the screen is active.
					if( intentResult.getContents() != null && intentResult.getContents().length() > 0)
					{
						//The scanned QR code is a URL and we just want to extract the referrer code value

						String qrCodeUrl = intentResult.getContents();

						//Get the last "/" character
						int lastIndexOfSlash = qrCodeUrl.lastIndexOf("/");

						//Get the substring after this "/" character which is the referrer ID
						String referrerCode = qrCodeUrl.substring(lastIndexOfSlash + 1);

						Log.d("QR Code",referrerCode);

						txtAffiliateId.setText(referrerCode);
					}
					else
					{
						if (this.isContextActive) {
							Util.showAlertDialog(this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
						}
					}


	            }

	        }
	        else
	        {
	            super.onActivityResult( requestCode, resultCode, data );
	        }
	    }
	 
	/**
	 * Keeps the background drawable and the enabled state in step: solid when enabled, grey when
	 * disabled.
	 */
	private void signUpButtonState(boolean enabled) {
		if( enabled ) {
			btnSignUp.setBackgroundResource(R.drawable.solid_button);
			btnSignUp.setEnabled(true);
		}
		else{
			btnSignUp.setBackgroundResource(R.drawable.solid_button_gray);
			btnSignUp.setEnabled(false);
		}
	}
	
	private boolean isEmailValid(String email) {
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";	        
	    pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
	    matcher = pattern.matcher(email);
	    return matcher.matches();
	}
	
	/**
	 * Social mode requires email, full name, birth date and the terms box; phone and affiliate id
	 * are optional. Each listener re-reads all fields rather than using its own argument, so the
	 * result does not depend on which field changed. Values are trimmed, so whitespace-only input
	 * counts as empty.
	 */
	private void socialOAuthEditTextWatcher() {
		txtSignUpEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		txtSignUpFullName.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Unchecking always disables the button; checking re-runs the same field test as the text
		// watchers.
		checkBoxSignUpTnC.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if( isChecked ) {

					String strEmail = txtSignUpEmail.getText().toString().trim();
					String strFullName = txtSignUpFullName.getText().toString().trim();
					String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

					if( strEmail.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
						signUpButtonState(true);
					}
					else{
						signUpButtonState(false);
					}
				}
				else{
					signUpButtonState(false);
				}
			}
		});

		// Fires when the date listener sets the text, which is the only way the birth date changes
		// since the field is not focusable.
		txtDateOfBirth.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});


	}

	/**
	 * Password mode adds non-empty password and confirmation to the social requirements. These
	 * only test for presence; length and matching are checked on the sign-up click.
	 */
	private void edtTextWatcher() {
		txtSignUpEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strPassword = txtSignUpPassword.getText().toString().trim();
				String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		txtSignUpPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strPassword = txtSignUpPassword.getText().toString().trim();
				String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		txtSignUpConfirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strPassword = txtSignUpPassword.getText().toString().trim();
				String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		txtSignUpFullName.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strPassword = txtSignUpPassword.getText().toString().trim();
				String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		// setOnCheckedChangeListener replaces any earlier listener, unlike addTextChangedListener;
		// only one of the two watcher sets is installed per screen.
		checkBoxSignUpTnC.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if( isChecked ) {
					
					String strEmail = txtSignUpEmail.getText().toString().trim();
					String strPassword = txtSignUpPassword.getText().toString().trim();
					String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
					String strFullName = txtSignUpFullName.getText().toString().trim();
					String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

					if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
						signUpButtonState(true);
					}
					else{
						signUpButtonState(false);
					}
				}
				else{
					signUpButtonState(false);
				}
			}
		});
		
		txtDateOfBirth.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String strEmail = txtSignUpEmail.getText().toString().trim();
				String strPassword = txtSignUpPassword.getText().toString().trim();
				String strConfirmPassword = txtSignUpConfirmPassword.getText().toString().trim();
				String strFullName = txtSignUpFullName.getText().toString().trim();
				String strDateOfBirth = txtDateOfBirth.getText().toString().trim();

				if( strEmail.length()>0 && strPassword.length()>0 && strConfirmPassword.length()>0 && strFullName.length()>0 && checkBoxSignUpTnC.isChecked() && strDateOfBirth.length()>0 ) {
					signUpButtonState(true);
				}
				else{
					signUpButtonState(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
	}
	
	/**
	 * Reads the form, maps the cached country to "MY" or "ID" (empty when none or another value),
	 * and calls the social registration with the stored token and provider. The birth date sent is
	 * strFormattedDate, not the display text.
	 */
	private void performSocialOAuthRegistration() {

		String strEmailAddress = txtSignUpEmail.getText().toString().trim();
		final String strFullName = txtSignUpFullName.getText().toString().trim();
		String strDOB = strFormattedDate;
		String strAffiliateID = txtAffiliateId.getText().toString().trim();
		String strPhoneNumber = txtSignUpPhoneNumber.getText().toString().trim();
		String strCountry = "";

		if(AppCache.isHaveCountry())
		{
			if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
			{
				strCountry = "MY";
			}
			else if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
			{
				strCountry = "ID";
			}
		}

		AppApi.socialOAuthMemberRegistration(Constants.MSS_SOCIAL_OAUTH_CLIENT_ID, Constants.SOCIAL_OAUTH_REQUEST_ORIGIN, this.strSocialOAuthToken, this.strSocialOAuthProvider, strAffiliateID, strEmailAddress
				, strFullName, strPhoneNumber, strDOB, strCountry, "",
						new DataHandler<MemberRegistrationDTO>(MemberRegistrationDTO.class) {

							@Override
							public void onSuccess(MemberRegistrationDTO dto) {

								// Tokens are cached before the profile request, which needs them
								// to be in the cache.
								if( dto != null) {

									if(dto.access_token!=null && dto.access_token.length()>0) {
										AppCache.putString("ACCESS_TOKEN_PREF", dto.access_token);
										AppCache.putString("REFRESH_TOKEN_PREF", dto.refresh_token);

										retrieveMemberProfile();

									}
								}

							}

							@Override
							public void onFailure(MemberRegistrationDTO dto) {

								// Any failure ends the attempt: the dialog closes and the button
								// comes back before a code-specific message is chosen.
								progressDialog.dismiss();

								btnSignUp.setEnabled(true);

								if( dto != null && dto.status_code > 0 ) {

									// Codes 212, 215, 216 and 217 show a specific alert; 210 is
									// only printed; any other code, or a missing dto, shows
									// nothing beyond re-enabling the button.
									switch (dto.status_code)
									{
										case 210:
											System.out.println("LoginActivity: No application found for the specified client_id" );

											break;

										case 212:
											Util.showAlertDialog(RegisterActivity.this, "Info - Error", "User social token has expired/Could not verify user social credentials");

											break;

										case 215:
											Util.showAlertDialog(RegisterActivity.this, "Info - Error", "This social account has been linked to another MSS account");

											break;

										case 216:

											Util.showAlertDialog(RegisterActivity.this, "Info - Error", "This email has been registered to another MSS account");

											break;

										case 217:
											Util.showAlertDialog(RegisterActivity.this, "Info - Error", "Invalid Affiliate ID");

											break;


									}
								}
							}
						});
	}

	/**
	 * Fetches the profile after a social registration and uses the first resource entry; an empty
	 * list or a failed call shows the failure dialog. The profile JSON is cached with the name and
	 * password field text, then the wallet id is reconciled and the home screen opened. Indonesia
	 * skips the wallet step; Malaysia, any other country and no cached country all run the same
	 * reconciliation before routeToLanding.
	 */
	private void retrieveMemberProfile()
	{

		AppApi.retrieveMemberProfile(new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {

			@Override
			public void onSuccess(MemberProfileDTO dto) {

					Util.log("***** Retrieve Member Profile Success *****");

				if( dto.resources != null && dto.resources.size() > 0)
				{
					MemberProfileDTO memberProfileDTO = dto.resources.get(0);

					Gson memberProfileGson = new Gson();
					String memberProfileJsonString = memberProfileGson.toJson(memberProfileDTO);

					//Save the member profile information
					AppCache.saveUserData(txtSignUpFullName.getText().toString().trim(), txtSignUpPassword.getText().toString().trim(), memberProfileJsonString);

					if(AppCache.isHaveCountry())
					{
						if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
						{
							//Wallet ID will be in member profile
							if( memberProfileDTO.fasspay_wallet_id != null && memberProfileDTO.fasspay_wallet_id.length() > 0)
							{
								if(AppCache.isHaveWalletID())
								{
									if( !memberProfileDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF")) )
									{
										AppCache.clearWalletId();

										AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
									}
								}
								else
								{
									AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
								}
							}
							else
							{
								// With no wallet id in the profile but a cached id and cached
								// wallet JSON, the first card's id is pushed to the server
								// together with the cached wallet id.
								if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo())
								{
									SSWalletCardModelVO walletCardResponse;

									//Retrieve the wallet information
									String walletInfoJsonString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
									walletCardResponse = memberProfileGson.fromJson(walletInfoJsonString, SSWalletCardModelVO.class);

									//Extract the card ID from the wallet information
									if(walletCardResponse.getWalletCardList() != null && walletCardResponse.getWalletCardList().size() > 0 && walletCardResponse.getWalletCardList().get(0) != null)
									{
										createSaveWalletIdBodyString(walletCardResponse.getWalletCardList().get(0).getCardId());
									}
								}
							}

							// Navigation does not wait for the wallet save, which runs in the
							// background and only logs its result.
							progressDialog.dismiss();

							//Proceed to MSS home page
							routeToLanding();
						}
						else if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
						{
							progressDialog.dismiss();

							//Proceed to MSS home page
							Intent startMainAppIntent = new Intent(getBaseContext(), TabHostActivity.class);
							startMainAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startMainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							startActivity(startMainAppIntent);
						}
						else
						{
							//Wallet ID will be in member profile
							if( memberProfileDTO.fasspay_wallet_id != null && memberProfileDTO.fasspay_wallet_id.length() > 0)
							{
								if(AppCache.isHaveWalletID())
								{
									if( !memberProfileDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF")) )
									{
										AppCache.clearWalletId();

										AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
									}
								}
								else
								{
									AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
								}
							}
							else
							{
								if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo())
								{
									SSWalletCardModelVO walletCardResponse;

									//Retrieve the wallet information
									String walletInfoJsonString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
									walletCardResponse = memberProfileGson.fromJson(walletInfoJsonString, SSWalletCardModelVO.class);

									//Extract the card ID from the wallet information
									if(walletCardResponse.getWalletCardList() != null && walletCardResponse.getWalletCardList().size() > 0 && walletCardResponse.getWalletCardList().get(0) != null)
									{
										createSaveWalletIdBodyString(walletCardResponse.getWalletCardList().get(0).getCardId());
									}
								}
							}

							progressDialog.dismiss();

							//Proceed to MSS home page
							routeToLanding();
						}
					}
					else
					{
						//Wallet ID will be in member profile
						if( memberProfileDTO.fasspay_wallet_id != null && memberProfileDTO.fasspay_wallet_id.length() > 0)
						{
							if(AppCache.isHaveWalletID())
							{
								if( !memberProfileDTO.fasspay_wallet_id.equalsIgnoreCase(AppCache.getString("WALLET_ID_PREF")) )
								{
									AppCache.clearWalletId();

									AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
								}
							}
							else
							{
								AppCache.putString("WALLET_ID_PREF", memberProfileDTO.fasspay_wallet_id);
							}
						}
						else
						{
							if(AppCache.isHaveWalletID() && AppCache.isHaveWalletInfo())
							{
								SSWalletCardModelVO walletCardResponse;

								//Retrieve the wallet information
								String walletInfoJsonString = AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF");
								walletCardResponse = memberProfileGson.fromJson(walletInfoJsonString, SSWalletCardModelVO.class);

								//Extract the card ID from the wallet information
								if(walletCardResponse.getWalletCardList() != null && walletCardResponse.getWalletCardList().size() > 0 && walletCardResponse.getWalletCardList().get(0) != null)
								{
									createSaveWalletIdBodyString(walletCardResponse.getWalletCardList().get(0).getCardId());
								}
							}
						}


						progressDialog.dismiss();

						//Proceed to MSS home page
						routeToLanding();
					}


				}
				else
				{
					progressDialog.dismiss();

					loginFailureDialog();
				}

			}

			@Override
			public void onFailure(MemberProfileDTO dto) {
				Util.log("***** Retrieve Member Profile Failed *****");

					progressDialog.dismiss();

					loginFailureDialog();
			}	
		});
	}

	/**
	 * Not cancelable; its only button finishes the screen with RESULT_OK.
	 */
	private void loginFailureDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
		alertDialogBuilder.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));
		alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_retry_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						setResult(RESULT_OK);

						//Exit the current screen
						finish();
					}
				});

		alertDialogBuilder.show();
	}

	/**
	 * CLEAR_TOP brings an existing TabHostActivity forward and removes activities above it;
	 * NEW_TASK is there because the intent is built from the base context.
	 */
	private void routeToLanding() {

			//Proceed to MSS home page
			Intent startMainAppIntent = new Intent( getBaseContext(), TabHostActivity.class );
			startMainAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startMainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(startMainAppIntent);

	}

	/**
	 * Builds the save body {"username", "wallet_id", "card_id"} from two cached values plus the
	 * given card id; a JSONException is only printed and no request is sent.
	 */
	private void createSaveWalletIdBodyString(String strCardId)
	{
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("username",  AppCache.getString("USERNAME_NEW_PREF"));
			jsonParams.put("wallet_id",  AppCache.getString("WALLET_ID_PREF"));
			jsonParams.put("card_id", strCardId );

			saveWalletIdCardId(jsonParams.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request's result is only logged on success or failure; nothing in the flow waits on it.
	 */
	private void saveWalletIdCardId(final String strSaveWalletIdCardIdBody)
	{

		AppApi.saveWalletId(strSaveWalletIdCardIdBody, new DataHandler<WalletDTO>(WalletDTO.class) {

			@Override
			public void onSuccess(WalletDTO dto) {
				Util.log("*** Save Wallet ID Card ID Success ***");
			}

			@Override
			public void onFailure(WalletDTO dto) {
				Util.log("*** Save Wallet ID Card ID Failed ***");
			}

		});
	}

	/**
	 * Password registration sends the trimmed form values, the yyyy-MM-dd birth date and the
	 * mapped country code, with empty strings for the remaining arguments. Success does not log
	 * in: it confirms and closes the screen with RESULT_OK.
	 */
	private void performMemberRegistration() {

		String strEmailAddress = txtSignUpEmail.getText().toString().trim();
		String strPassword = txtSignUpPassword.getText().toString().trim();
		final String strFullName = txtSignUpFullName.getText().toString().trim();
		String strDOB = strFormattedDate;
		String strAffiliateID = txtAffiliateId.getText().toString().trim();
		String strPhoneNumber = txtSignUpPhoneNumber.getText().toString().trim();
		String strCountry = "";

		if(AppCache.isHaveCountry())
		{
			if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
			{
				strCountry = "MY";
			}
			else if( AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
			{
				strCountry = "ID";
			}
		}

		AppApi.memberRegistration(strEmailAddress, strPassword, strFullName, "", strDOB, strAffiliateID, strPhoneNumber, "", "","", strCountry, "",
				new DataHandler<MemberRegistrationDTO>(MemberRegistrationDTO.class) {

					@Override
					public void onSuccess(MemberRegistrationDTO dto) {

						// Alerts are shown only while the screen is between
						// onStart and onStop.
						if( progressDialog != null ) {
							progressDialog.dismiss();
						}

						// The button is re-enabled on both outcomes so an unseen result does not
						// leave it locked.
						btnSignUp.setEnabled(true);

						// If the screen was stopped, no confirmation appears and the screen stays
						// open, since only the dialog's OK finishes it.
						if( isContextActive ) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

							alertDialogBuilder.setCancelable(false);

							alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
							alertDialogBuilder.setMessage(getString(R.string.register_activity_success_alert_dialog_message_message));
							alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											dialog.dismiss();

											setResult(RESULT_OK);

											//Exit the current screen
											finish();
										}
									});

							alertDialogBuilder.show();
						}
					}

					@Override
					public void onFailure(MemberRegistrationDTO dto) {

						if( progressDialog != null ) {
							progressDialog.dismiss();
						}

						btnSignUp.setEnabled(true);

						if( isContextActive ) {
							// The server's detail text is shown when present; otherwise a generic
							// failure message is used.
							if (dto.detail != null && dto.detail.length() > 0) {

								Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), dto.detail);
							} else {

								Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.register_activity_failure_alert_dialog_message_message));

							}
						}
					}

				});
	}
}
