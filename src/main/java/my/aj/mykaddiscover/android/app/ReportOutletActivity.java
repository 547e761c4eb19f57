package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Screen where a signed-in member writes feedback about one outlet and sends it through
 * AppApi.reportOutlet with the outlet id, the cached username and email, and the typed text.
 */
public class ReportOutletActivity extends SwipeBackActivity {

    // Global Constants -> Start
    public static final String INTENT_PARAMS_OUTLET_ID = "outletId";
    public static final String INTENT_PARAMS_OUTLET_NAME = "outletName";
    // Global Constants -> End

    // Activity Attributes -> Start
    private int outletId;
    private String email;

    /**
     * True from onStart/onResume until onStop. The API callbacks show result dialogs only while
     * this is true, so a response that arrives after the screen is stopped shows no dialog.
     */
    private boolean isContextActive;

    private String username;
    private ProgressDialog progressDialog;
    // Activity Attributes -> End

    // Activity UI Component Sections -> Begin

    private EditText userFeedback;
    private Button submitButton;

    // Activity UI Components Sections -> End

    // Activity Contexts Sections -> Begin

    private Context context;

    // Activity Contexts Sections -> End
    public ReportOutletActivity() {
        // The activity itself is kept as the context for the progress and alert dialogs, which are
        // built inside anonymous callbacks.
        context = this;
        isContextActive = false;
    }
    // Activity Methods -> Begin

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Invoke super activity's onCreate
        super.onCreate(savedInstanceState);

        // Initialize App Cache Utilities
        AppCache.init(context);

        // Layout Binding If Use ButterKnife Library To Bind Layout
        ButterKnife.bind(this);

        // Apply Application Locale Settings
        Util.applyChangeLanguage(this);

        // Inflate and set the layout views
        setContentView(R.layout.activity_report_outlet);

        // Only a swipe from the left edge dismisses this screen.
        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);

        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        // Toolbar Settings & Component Initializations
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMerchantFeedBack);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.outlet_feedback_toolbar_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Define User Feedback feed Back title
        TextView feedback_content_title = (TextView) findViewById(R.id.feedbackContentTitle);

        userFeedback = findViewById(R.id.userFeedback); // Define EditText Attribute For Entering the User's Feedback
        submitButton = findViewById(R.id.submitButton); // Define Button Attribute For Submit the Customer Feedback
        RelativeLayout userFeedBackLayoutContainer = findViewById(R.id.layoutUserFeedBackContainer);

        // Initialize The Benton Sans Medium Font
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "bentonsansmedium.otf");

        // Initialize the Submit Button & Set Its Typeface Into the Benton Sans Medium
        submitButton.setTypeface(typeface);
        // The button starts grey and disabled. Only afterTextChanged enables it, once the text
        // holds a non-blank character.
        submitButton.setBackgroundResource(R.drawable.solid_button_gray);
        submitButton.setEnabled(false);

        // With no extras, the title keeps its layout text and outletId stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {

            // A missing or empty outlet name falls back to the generic title without a name.
            if (getIntent().getStringExtra(INTENT_PARAMS_OUTLET_NAME) != null
                    && getIntent().getStringExtra(INTENT_PARAMS_OUTLET_NAME).length() > 0) {
                feedback_content_title.setText(getString(R.string.outlet_feedback_title_message, getIntent().getStringExtra(INTENT_PARAMS_OUTLET_NAME)));
            } else {
                feedback_content_title.setText(getString(R.string.outlet_feedback_merchant_name_empty_title_message));
            }

            // A missing id also yields 0, the default given here.
            outletId = getIntent().getIntExtra(INTENT_PARAMS_OUTLET_ID, 0);

        }

        // Load Logged In User's Account Detail From Local Preferences Storage
        if (AppCache.getString("MEMBER_JSON_PREF") != null
                && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {

            // Global Json Parser
            Gson gson = new Gson();

            // The cached member JSON supplies username and email. If nothing is cached, both stay
            // null and are sent as null.
            MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
            username = memberProfileDTO.username;
            email = memberProfileDTO.email;
        }

        // When The User Enter A Feed Back Message Then Enable The Submit Button
        // Otherwise Disable The Submit Button Again
        userFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Prepare Filters Configuration For The Feed Back EditText
                InputFilter[] filterArray = new InputFilter[1];
                // Caps the feedback at 1000 characters. setFilters replaces any filters set in the
                // layout.
                filterArray[0] = new InputFilter.LengthFilter(1000);

                // Setting The Previous Filters Configuration Into The Feed Back EditText
                userFeedback.setFilters(filterArray);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty. For example, "   " trims to length 0,
                // which keeps the button disabled.
                if (userFeedback.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.solid_button);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.solid_button_gray);
                    submitButton.setEnabled(false);
                }
            }
        });

        // Submit button Listener
        submitButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before sending so a second tap cannot start a second request. It is
                // enabled again when the server responds.
                submitButton.setEnabled(false);
                if (userFeedback.getText().toString().trim().length() > 0) {

                    // Indeterminate and not cancelable (last argument false), so the user waits
                    // for the server response.
                    progressDialog = ProgressDialog.show(context, "",
                            getString(R.string.alert_dialog_progress_dialog_message), true, false);
                    submitReportMessage();
                } else {
                    // The text was blank, so the button is restored and nothing is sent.
                    submitButton.setEnabled(true);
                }

            }
        });


        // When The User Tap On The Root Layout Then Close It The Feed Back Keyboard Keypad
        userFeedBackLayoutContainer.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the text box hides the keyboard and drops focus from the
                // feedback field.
                InputMethodManager inputMethodManager = (InputMethodManager) ReportOutletActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(userFeedback.getWindowToken(), 0);
                userFeedback.clearFocus();
            }
        });

    }

    @Override
    protected void onResume() {
        // Invoke super activity's onResume
        super.onResume();
        isContextActive = true;
    }

    @Override
    protected void onStart() {
        // Invoke super activity's onStart
        super.onStart();
        // Set in both onStart and onResume, so the flag is true whenever the screen is visible.
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        // Invoke super activity's onStop
        super.onStop();
        // Cleared in onStop, so callbacks after this point skip the result dialogs.
        isContextActive = false;
    }

    // Activity Methods -> End


    // Use AppApi To Submit The User Feed Back To The Cloud Server
    private void submitReportMessage() {

        // The text is sent as typed, untrimmed. outletId, username and email are the values read
        // in onCreate.
        AppApi.reportOutlet(outletId, username, email, this.userFeedback.getText().toString(), new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                submitButton.setEnabled(true);

                if (isContextActive) {

                    // Configure & Show The Success Dialog When The Remote Cloud Server Process The User Request Successfully
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    {
                        // Not cancelable, so OK is the only way out, and it closes the activity.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                        dialogBuilder.setMessage(getString(R.string.alert_dialog_submit_feedback_success_message));
                        dialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitButton.setEnabled(true);
                                dialog.dismiss();
                                ReportOutletActivity.this.finish();
                            }
                        });

                        dialogBuilder.show();
                    }
                }

            }

            @Override
            public void onFailure(MerchantInfoDTO response) {

                // On failure the button is enabled again and the typed text is kept, so the
                // user can retry.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                submitButton.setEnabled(true);

                if (isContextActive) {
                    // Configure & Show The Error Dialog When The Remote Cloud Server Fails To Process The User Request
                    Util.showAlertDialog(
                            context,
                            getString(R.string.alert_dialog_info_title),
                            getString(R.string.alert_dialog_submit_feedback_error_message));
                }


            }
        });

    }

}
