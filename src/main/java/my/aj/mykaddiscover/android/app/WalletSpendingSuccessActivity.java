/*
 * Shows the result screen after a wallet spending. onCreate reads the intent extras and parses a
 * JSON spending record with Gson. It uses that record to fill the amount, balance, status,
 * merchant, transaction id and time labels, and uses the payment method string to choose which
 * rows show. When a transaction id extra is present, it hides the body and fetches the transaction
 * through AppApi; the success callback overwrites those labels according to the country preference
 * held in AppCache, then asks the server whether a game is available. The payment method stored in
 * a field is the piece of onCreate state that the fetch callback reads. The back button, the home
 * button and the system back key each open the landing tab and finish, and a game that returns
 * RESULT_OK also closes this screen.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.GameDTO;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;

/**
 * Started with up to four of the INTENT_PARAMS_* extras below; each exit path it defines (back
 * arrow, home button, system back, or a game returning RESULT_OK) sets RESULT_OK for its caller
 * before finishing.
 */
public class WalletSpendingSuccessActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult for the game screen; onActivityResult compares
     * against it to recognise the game's result.
     */
    private final int REQUEST_PLAY_GAME = 100;

    private LinearLayout layoutPaymentDetailContainer;
    private TextView lblPaidAmountValue;
    private TextView lblTrxDetailsPaidToValue;
    private ImageView gameButtonImage;
    private LinearLayout layoutButtonTransactionDetailContainer;
    /**
     * Kept from onCreate so the transaction fetch callback can decide whether the server amount is
     * printed as is (CashPoint, CashCard) or passed through Util.convertCentToRinggit; it stays
     * null when the extra is missing or empty.
     */
    private String paymentMethodIntent;
    /**
     * Extra key for the spending record as a JSON string, parsed into SSSpendingModelVO with Gson.
     */
    public static String INTENT_PARAMS_SPENDING_INFO = "walletSpendingInfo";
    /**
     * Extra key for an optional receipt number; the receipt row shows whenever this extra is
     * non-null, even if it is empty.
     */
    public static String INTENT_PARAMS_RECEIPT_NUMBER = "receiptNo";
    /**
     * Extra key for the payment method; the values matched are "MSSPay", "CashPoint" and
     * "CashCard", and any other non-empty value shows the na_text string.
     */
    public static String INTENT_PARAMS_PAYMENT_METHOD = "PaymentMethod";
    /**
     * Extra key for a transaction id; a non-empty value starts the server fetch, which replaces
     * most details taken from the spending record.
     */
    public static String INTENT_PARAMS_TRANS_ID = "transId";
    private TextView lblTrxDetailsCPEarnedValue;
    private TextView lblTrxDetailsRPEarnedValue;
    private TextView lblTrxDetailsTransactionIdValue;
    private TextView lblTrxDetailsDateAndTimeValue;
    private TextView lblTrxDetailsStatusValue;
    private ContentLoadingProgressBar loadingProgressBar;
    private TextView lblTrxDetailsStatusTitle;
    private TextView lblTrxDetailsPaidToTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppCache is initialised first because the transaction callback later reads the country
        // preference from it.
        AppCache.init(this);
        ButterKnife.bind(this);

        // Runs before setContentView, so the layout is inflated after the language step.
        Util.applyChangeLanguage(this);

        setContentView(R.layout.activity_wallet_spending_success);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//to draw ourself on the window's background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//set status bar color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        // Views needed only inside onCreate are locals; the views that the network callbacks
        // update later are stored in fields.
        ImageButton backButton = (ImageButton) findViewById(R.id.btnBackMssPayResult);
        lblPaidAmountValue = (TextView) findViewById(R.id.lblPaidAmountValue);
        TextView lblMssPayBalanceValue = (TextView) findViewById(R.id.lblMssPayBalanceValue);
        lblTrxDetailsPaidToValue = (TextView) findViewById(R.id.lblTrxDetailsPaidToValue);
        TextView lblTrxDetailsPaymentMethodValue = (TextView) findViewById(R.id.lblTrxDetailsPaymentMethodValue);
        lblTrxDetailsDateAndTimeValue = (TextView) findViewById(R.id.lblTrxDetailsDateAndTimeValue);
        lblTrxDetailsTransactionIdValue = (TextView) findViewById(R.id.lblTrxDetailsTransactionIdValue);
        lblTrxDetailsStatusValue = (TextView) findViewById(R.id.lblTrxDetailsStatusValue);
        lblTrxDetailsRPEarnedValue = (TextView) findViewById(R.id.lblTrxDetailsRPEarnedValue);
        lblTrxDetailsCPEarnedValue = (TextView) findViewById(R.id.lblTrxDetailsCPEarnedValue);
        lblTrxDetailsPaidToTitle = (TextView) findViewById(R.id.lblTrxDetailsPaidToTitle);
        lblTrxDetailsStatusTitle = (TextView) findViewById(R.id.lblTrxDetailsStatusTitle);

        ImageView imgPaymentMethodLogo = (ImageView) findViewById(R.id.imgPaymentMethodLogo);
        Button homeButton = (Button) findViewById(R.id.btnHomeMssPaySuccess);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        layoutPaymentDetailContainer = (LinearLayout) findViewById(R.id.layoutPaymentDetailContainer);
        layoutButtonTransactionDetailContainer = (LinearLayout)findViewById(R.id.layoutButtonTransactionDetailContainer);


        View layoutDividerPaymentDetails = findViewById(R.id.layoutDividerPaymentDetails);
        TextView lblMssPayBalanceTitle = (TextView)findViewById(R.id.lblMssPayBalanceTitle);
        RelativeLayout layoutTransactionDetailsMiddle2Container = (RelativeLayout)findViewById(R.id.layoutTransactionDetailsMiddle2Container);
        // Stored in a field because checkGameIsEligible shows or hides it after the server
        // answers.
        gameButtonImage = (ImageView)findViewById(R.id.gameButtonImage);


        RelativeLayout layoutTrxDetailsReceiptNoContainer = (RelativeLayout)findViewById(R.id.layoutTrxDetailsReceiptNoContainer);
        TextView lblTrxDetailsReceiptNoValue = (TextView)findViewById(R.id.lblTrxDetailsReceiptNoValue);


        // The font is loaded from the app assets on each create and applied to the home button
        // only.
        Typeface bentonSansMedium = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        homeButton.setTypeface(bentonSansMedium);



        // All label filling below happens only when the activity was started with extras;
        // otherwise the labels keep the text and visibility set by the layout.
        if (getIntent() != null && getIntent().getExtras() != null) {

            //Payment result dto
            if (getIntent().getStringExtra(INTENT_PARAMS_SPENDING_INFO) != null && getIntent().getStringExtra(INTENT_PARAMS_SPENDING_INFO).length() > 0) {
                // Gson maps the JSON onto SSSpendingModelVO; each nested getter below is
                // null-checked, so a record missing a section shows "N/A" in that section's
                // labels.
                SSSpendingModelVO walletSpendingInfo = new Gson().fromJson(getIntent().getStringExtra(INTENT_PARAMS_SPENDING_INFO), SSSpendingModelVO.class);

                //Transaction ID
                if (walletSpendingInfo.getTransactionId() != null && walletSpendingInfo.getTransactionId().length() > 0) {
                    // An id such as ABC12 is shown as "#ABC12"; a null or empty id shows "N/A".
                    lblTrxDetailsTransactionIdValue.setText(String.format("#%s", walletSpendingInfo.getTransactionId()));
                } else {
                    lblTrxDetailsTransactionIdValue.setText("N/A");
                }

                //Transaction status
                if (walletSpendingInfo.getStatus() != null) {

                    // Both a missing status object and an empty message produce the same "N/A".
                    if (walletSpendingInfo.getStatus().getMessage() != null && walletSpendingInfo.getStatus().getMessage().length() > 0) {
                        lblTrxDetailsStatusValue.setText(walletSpendingInfo.getStatus().getMessage());
                    } else {
                        lblTrxDetailsStatusValue.setText("N/A");
                    }
                } else {
                    lblTrxDetailsStatusValue.setText("N/A");
                }

                //Wallet balance
                if (walletSpendingInfo.getSelectedWalletCard() != null) {
                    // Shown as the ringgit_malaysia string, a space, then the value
                    // Util.convertCentToRinggit returns for the raw balance string; the paid
                    // amount below uses the same shape.
                    if (walletSpendingInfo.getSelectedWalletCard().getCardBalance() != null && walletSpendingInfo.getSelectedWalletCard().getCardBalance().length() > 0) {
                        lblMssPayBalanceValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(walletSpendingInfo.getSelectedWalletCard().getCardBalance())));
                    } else {
                        lblMssPayBalanceValue.setText("N/A");
                    }
                } else {
                    lblMssPayBalanceValue.setText("N/A");
                }

                if (walletSpendingInfo.getSpendingDetail() != null) {

                    //Amount
                    if (walletSpendingInfo.getSpendingDetail().getAmount() != null && walletSpendingInfo.getSpendingDetail().getAmount().length() > 0) {
                        // The merchant name is set only when an amount is present. Without an
                        // amount, the paid label gets the paid_to default string and the merchant
                        // label reads "N/A"; with no spending detail at all, both read "N/A".
                        lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(walletSpendingInfo.getSpendingDetail().getAmount())));
                        lblTrxDetailsPaidToValue.setText(walletSpendingInfo.getSpendingDetail().getMerchantName());
                    } else {
                        lblPaidAmountValue.setText(getString(R.string.payment_result_activity_mss_pay_paid_to_default_value));
                        lblTrxDetailsPaidToValue.setText("N/A");
                    }
                } else {
                    lblPaidAmountValue.setText("N/A");
                    lblTrxDetailsPaidToValue.setText("N/A");
                }

                //Date and time
                if (walletSpendingInfo.getTransactionDateTimeInMilis() > 0) {
                    // A zero or negative time leaves the date label as inflated. Otherwise the
                    // label shows the day, the short month name, the year, then 12-hour time with
                    // an AM/PM marker in the device time zone. Locale.ENGLISH keeps month names
                    // and the marker in English whatever the device language.
                    SimpleDateFormat sdfDateAndTime = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
                    String formattedDateAndTime = sdfDateAndTime.format(new Date(walletSpendingInfo.getTransactionDateTimeInMilis()));
                    lblTrxDetailsDateAndTimeValue.setText(formattedDateAndTime);
                }
            }

            //if spending from wallet result have receipt number return from intent
            if (getIntent().getStringExtra(INTENT_PARAMS_RECEIPT_NUMBER) != null) {
                // Only a null extra hides the receipt row; an empty receipt string still shows the
                // row with blank text.
                layoutTrxDetailsReceiptNoContainer.setVisibility(View.VISIBLE);
                lblTrxDetailsReceiptNoValue.setText(getIntent().getStringExtra(INTENT_PARAMS_RECEIPT_NUMBER));
            }else{
                layoutTrxDetailsReceiptNoContainer.setVisibility(View.GONE);
            }


            //Payment type
            if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD) != null && getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD).length() > 0) {
                // Stored before the switch so the fetch callback can read it later.
                paymentMethodIntent = getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD);
                // Java string switches match with equals, so matching is case-sensitive. MSSPay
                // keeps the logo and balance rows but hides the middle container. CashPoint and
                // CashCard hide the logo, balance title, balance value and divider. Any other
                // value only hides the logo.
                switch (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_METHOD)) {
                    case "MSSPay":
                        imgPaymentMethodLogo.setVisibility(View.VISIBLE);
                        lblTrxDetailsPaymentMethodValue.setText(getString(R.string.payment_result_activity_payment_method_mss_pay));
                        layoutTransactionDetailsMiddle2Container.setVisibility(View.GONE);
                        break;
                    case "CashPoint":
                        imgPaymentMethodLogo.setVisibility(View.GONE);
                        lblMssPayBalanceTitle.setVisibility(View.GONE);
                        lblMssPayBalanceValue.setVisibility(View.GONE);
                        layoutDividerPaymentDetails.setVisibility(View.GONE);
                        lblTrxDetailsPaymentMethodValue.setText(getString(R.string.payment_result_activity_payment_method_CP));
                        break;
                    case "CashCard":
                        imgPaymentMethodLogo.setVisibility(View.GONE);
                        lblMssPayBalanceTitle.setVisibility(View.GONE);
                        lblMssPayBalanceValue.setVisibility(View.GONE);
                        layoutDividerPaymentDetails.setVisibility(View.GONE);
                        lblTrxDetailsPaymentMethodValue.setText(getString(R.string.payment_result_activity_payment_method_CC));
                        break;
                    default:
                        imgPaymentMethodLogo.setVisibility(View.GONE);
                        lblTrxDetailsPaymentMethodValue.setText(getString(R.string.na_text));
                }


            } else {
                imgPaymentMethodLogo.setVisibility(View.GONE);
                lblTrxDetailsPaymentMethodValue.setText(R.string.na_text);
            }

            //auto trigger service to fetch transaction details and display on UI - From Wallet (receipt no return)
            if (getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID) != null && getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID).length() > 0) {
                //hide body content and show progress
                layoutPaymentDetailContainer.setVisibility(View.GONE);
                // The body and buttons stay hidden until a callback of
                // retrieveSingleTransactionDetails or checkGameIsEligible makes them visible
                // again.
                layoutButtonTransactionDetailContainer.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                // MULTIPLY tints the spinner's indeterminate drawable with the primary colour.
                loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
                // Starts only after the spending record has filled the labels, so every label the
                // callback sets ends up with the server value instead of the intent value.
                retrieveSingleTransactionDetails(getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID));
            }

        }

        // The back arrow, the home button and onBackPressed run the same three steps in the same
        // order: open the landing tab, set RESULT_OK, then finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToLanding();
                setResult(RESULT_OK);
                finish(); //exit activity
            }
        });


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeToLanding();
                setResult(RESULT_OK);
                finish(); //exit activity
            }
        });

        gameButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the game for a result; onActivityResult closes this screen only if the
                // game returns RESULT_OK.
                startActivityForResult(new Intent(WalletSpendingSuccessActivity.this, GameRevampActivity.class), REQUEST_PLAY_GAME);
            }
        });


    }


    /**
     * Opens TabHostActivity on its home tab. With CLEAR_TOP and SINGLE_TOP, if an instance already
     * sits in the task, the activities above it are finished and that instance receives the intent
     * through onNewIntent instead of being recreated.
     */
    private void routeToLanding(){
        Intent intent = new Intent(WalletSpendingSuccessActivity.this, TabHostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
        startActivity(intent);
    }

    /**
     * System back behaves the same as the on-screen back and home buttons.
     */
    @Override
    public void onBackPressed() {
        routeToLanding();
        setResult(RESULT_OK);
        finish(); //exit activity
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results for REQUEST_PLAY_GAME are handled here and are not passed to super; any other
        // request code goes to the superclass.
        switch (requestCode) {
            case REQUEST_PLAY_GAME:
                // A RESULT_OK from the game closes this screen and passes RESULT_OK on, without
                // opening the landing tab; any other result code leaves the screen open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Fetches one transaction by id and rewrites the details from it. onSuccess fills the amount,
     * status, merchant, transaction id, date and points labels. In every country branch except
     * Indonesia, it then chains checkGameIsEligible. onFailure brings back the hidden body with
     * the intent-filled values and shows an info dialog.
     */
    private void retrieveSingleTransactionDetails(String trxId) {
        AppApi.retrieveSingleTransactionDetails(trxId, new DataHandler<TransactionDTO>(TransactionDTO.class) {
            @Override public void onSuccess(TransactionDTO result) {
                Util.log("*** Get Single Transaction Details Success ***");

                // The amount format depends on the COUNTRY_PREF cache entry. Indonesia shows
                // grouped digits with no currency prefix. Malaysia, any other stored country and
                // no stored country all use the same ringgit format, which varies only by payment
                // method.
                if(AppCache.isHaveCountry()) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {

                        // With a comma grouping separator, the amount "1500000" parses to 1500000,
                        // formats as "1,500,000" and is shown as "1.500.000". Long.parseLong
                        // requires the amount to be a string of digits with an optional sign.
                        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                        String amountFormatted = myFormatter.format(Long.parseLong(result.amount));
                        lblPaidAmountValue.setText(amountFormatted.replace(",", "."));

                    } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {

                        // For CashPoint and CashCard, the raw server string is printed after the
                        // ringgit_malaysia prefix; other methods pass it through
                        // Util.convertCentToRinggit first.
                        if (paymentMethodIntent.equals("CashPoint") || paymentMethodIntent.equals("CashCard") ) {
                            lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), result.amount));
                        } else {
                            lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(result.amount)));
                        }
                    } else {

                        if (paymentMethodIntent.equals("CashPoint") || paymentMethodIntent.equals("CashCard") ) {
                            lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), result.amount));
                        } else {
                            lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(result.amount)));
                        }
                    }
                }else{
                    if (paymentMethodIntent.equals("CashPoint") || paymentMethodIntent.equals("CashCard") ) {
                        lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), result.amount));
                    } else {
                        lblPaidAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(result.amount)));
                    }
                }


                //transaction status
                if (result.status != null && result.status.length() > 0) {

                    // Each known status sets its own title string and badge background: ignored
                    // and void are red; pending, pending-member, pending-void and pending-merchant
                    // are yellow; success is green. equalsIgnoreCase makes the match
                    // case-insensitive.
                    if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_IGNORED)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_ignore_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
                        // In every status branch, the paid-to row follows the outlet name: hidden
                        // when the name is null or empty, otherwise shown with the name.
                        // Visibility is set in both directions, so the row's earlier state does
                        // not matter.
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_PENDING)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_pending_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_PENDING_MEMBER)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_pending_member_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_PENDING_VOID)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_pending_void_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_SUCCESS)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_success_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_green);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_VOID)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_void_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else if (result.status.equalsIgnoreCase (Constants.TRANSACTION_STATUS_PENDING_MERCHANT)){
                        lblTrxDetailsStatusValue.setText(getString(R.string.payment_success_transaction_merchant_pending_approval_title));
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }else{
                        // Any status not matched above is shown as the raw server text on a green
                        // badge.
                        lblTrxDetailsStatusValue.setText(result.status);
                        lblTrxDetailsStatusValue.setBackgroundResource(R.drawable.rounded_background_green);
                        if(result.outlet.name == null || result.outlet.name.length() == 0){
                            lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                        }else{
                            lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                            lblTrxDetailsPaidToValue.setText(result.outlet.name);
                        }
                    }

                }else{
                    // A null or empty status hides the whole status row, title included, instead
                    // of showing N/A text.
                    lblTrxDetailsStatusValue.setVisibility(View.GONE);
                    lblTrxDetailsStatusTitle.setVisibility(View.GONE);
                    if(result.outlet.name == null || result.outlet.name.length() == 0){
                        lblTrxDetailsPaidToValue.setVisibility(View.GONE);
                        lblTrxDetailsPaidToTitle.setVisibility(View.GONE);
                    }else{
                        lblTrxDetailsPaidToValue.setVisibility(View.VISIBLE);
                        lblTrxDetailsPaidToTitle.setVisibility(View.VISIBLE);
                        lblTrxDetailsPaidToValue.setText(result.outlet.name);
                    }
                }

                //transaction id
                if (result.txid != null && result.txid.length() > 0) {
                    // Uses the same "#" prefix as onCreate, but an empty id shows the na_text
                    // string rather than a literal "N/A".
                    lblTrxDetailsTransactionIdValue.setText(String.format("#%s", result.txid));
                } else {
                    lblTrxDetailsTransactionIdValue.setText(getString(R.string.na_text));
                }

                // A second country switch picks the date pattern, the points format and whether
                // the game check runs; the Indonesia branch never calls checkGameIsEligible.
                if(AppCache.isHaveCountry()) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {

                        //transaction date
                        if (result.created_at != null && result.created_at.length() > 0) {
                            // The Indonesia input pattern differs from the other branches only in
                            // its offset text, +07:00 instead of +08:00. An empty created_at shows
                            // na_text here, while the other branches leave the label unchanged.
                            lblTrxDetailsDateAndTimeValue.setText(Util.getFormatedDate(result.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", Constants.formatedDateTime));
                        } else {
                            lblTrxDetailsDateAndTimeValue.setText(getString(R.string.na_text));
                        }

                        //cp earned
                        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                        // Double.parseDouble accepts a decimal CP value, and the pattern has no
                        // fraction digits, so DecimalFormat rounds half-even: "12.5" shows "12",
                        // "13.5" shows "14", and "2500" shows "2.500" after the separator swap.
                        if (result.cp_earned != null && result.cp_earned.length() > 0) {
                            String cpFormatted = myFormatter.format(Double.parseDouble(result.cp_earned));
                            lblTrxDetailsCPEarnedValue.setText(cpFormatted.replace(",", "."));
                        } else {
                            lblTrxDetailsCPEarnedValue.setText(getString(R.string.na_text));
                        }

                        //rp earned
                        String rpPoints = result.rp_tx + "";
                        // rpPoints is rp_tx converted to a string by concatenation; the formatter
                        // then takes rp_tx itself, so 1200 is shown as "1.200".
                        if(rpPoints.length() > 0){
                            String rpFormatted = myFormatter.format(result.rp_tx);
                            lblTrxDetailsRPEarnedValue.setText(rpFormatted.replace(",", "."));
                        }else{
                            lblTrxDetailsRPEarnedValue.setText(getString(R.string.na_text));
                        }

                        // Indonesia hides the game button outright, because this branch skips the
                        // eligibility check.
                        gameButtonImage.setVisibility(View.GONE);

                    } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {


                        //transaction date
                        if (result.created_at != null && result.created_at.length() > 0) {
                            // An empty created_at leaves the date label unchanged, so any time set
                            // earlier from the spending record stays.
                            lblTrxDetailsDateAndTimeValue.setText(Util.getFormatedDate(result.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                        }


                        //cp earned
                        if (result.cp_earned != null && result.cp_earned.length() > 0) {
                            // Shows the ringgit_malaysia string immediately followed by the raw CP
                            // value and a trailing space; the no-country branch shows the raw
                            // value alone.
                            lblTrxDetailsCPEarnedValue.setText(String.format("%s%s ", getString(R.string.ringgit_malaysia), result.cp_earned));
                        }else{
                            lblTrxDetailsCPEarnedValue.setText(getString(R.string.na_text));
                        }


                        //rp earned
                        String rpPoints = result.rp_tx + "";
                        // RP is shown unformatted, as the string form of rp_tx.
                        if(!rpPoints.equals("") && rpPoints.length() > 0){
                            lblTrxDetailsRPEarnedValue.setText(rpPoints);
                        }else{
                            lblTrxDetailsRPEarnedValue.setText(getString(R.string.na_text));
                        }

                        // Chained here so the game button can only appear after the transaction
                        // details have loaded.
                        checkGameIsEligible();


                    } else {

                        //transaction date
                        if (result.created_at != null && result.created_at.length() > 0) {
                            lblTrxDetailsDateAndTimeValue.setText(Util.getFormatedDate(result.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                        }


                        //cp earned
                        if (result.cp_earned != null && result.cp_earned.length() > 0) {
                            lblTrxDetailsCPEarnedValue.setText(String.format("%s%s ", getString(R.string.ringgit_malaysia), result.cp_earned));
                        } else {
                            lblTrxDetailsCPEarnedValue.setText(getString(R.string.na_text));
                        }

                        //rp earned
                        String rpPoints = result.rp_tx + "";
                        if(!rpPoints.equals("") && rpPoints.length() > 0){
                            lblTrxDetailsRPEarnedValue.setText(rpPoints);
                        }else{
                            lblTrxDetailsRPEarnedValue.setText(getString(R.string.na_text));
                        }

                        checkGameIsEligible();
                    }
                }else{
                    //transaction date
                    if (result.created_at != null && result.created_at.length() > 0) {
                        lblTrxDetailsDateAndTimeValue.setText(Util.getFormatedDate(result.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                    }


                    //cp earned
                    if (result.cp_earned != null && result.cp_earned.length() > 0) {
                        // With no stored country, CP is the raw server string with no currency
                        // prefix.
                        lblTrxDetailsCPEarnedValue.setText(result.cp_earned);
                    }else{
                        lblTrxDetailsCPEarnedValue.setText(getString(R.string.na_text));
                    }


                    //rp earned
                    String rpPoints = result.rp_tx + "";
                    if(!rpPoints.equals("") && rpPoints.length() > 0){
                        lblTrxDetailsRPEarnedValue.setText(rpPoints);
                    }else{
                        lblTrxDetailsRPEarnedValue.setText(getString(R.string.na_text));
                    }

                    // As in the Malaysia branch, the game check follows the details.
                    checkGameIsEligible();
                }

                //hide progress and show body content
                loadingProgressBar.setVisibility(View.GONE);
                // The body is restored as soon as the details are filled; the game check that
                // follows changes only the game button and sets these same views visible again.
                layoutPaymentDetailContainer.setVisibility(View.VISIBLE);
                layoutButtonTransactionDetailContainer.setVisibility(View.VISIBLE);

            }

            // On failure, the body returns with whatever the intent filled, and an info dialog is
            // shown.
            @Override public void onFailure(TransactionDTO result) {
                Util.log("*** Get Single Transaction Details Failed ***");
                loadingProgressBar.setVisibility(View.GONE);
                layoutPaymentDetailContainer.setVisibility(View.VISIBLE);
                layoutButtonTransactionDetailContainer.setVisibility(View.VISIBLE);

                Util.showAlertDialog(WalletSpendingSuccessActivity.this, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_get_transaction_summary_failed_message));
            }
        });
    }


    /**
     * Asks the server whether a game is available. A games_eligible count above zero shows the
     * game button and plays a gift-box sound once; zero, a null result or a failure hides it. Both
     * callbacks also make the body visible, so the spinner is cleared whichever request finishes
     * last.
     */
    private void checkGameIsEligible(){
        AppApi.isGameEligible(new DataHandler<GameDTO>(GameDTO.class) {
            @Override
            public void onSuccess(GameDTO result) {
                if(result != null && result.games_eligible > 0){
                    gameButtonImage.setVisibility(View.VISIBLE);
                    // A new MediaPlayer is created for each eligible result, and the completion
                    // listener releases it when the sound ends so its resources are freed.
                    MediaPlayer mp = MediaPlayer.create(WalletSpendingSuccessActivity.this, R.raw.new_giftbox_ringtone);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }else{
                    gameButtonImage.setVisibility(View.GONE);
                }

                //hide progress and show body content
                loadingProgressBar.setVisibility(View.GONE);
                layoutButtonTransactionDetailContainer.setVisibility(View.VISIBLE);
                layoutPaymentDetailContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(GameDTO result) {
                Util.log("*** Check game is eligible failed ***");

                //hide progress and show body content
                loadingProgressBar.setVisibility(View.GONE);
                layoutPaymentDetailContainer.setVisibility(View.VISIBLE);
                layoutButtonTransactionDetailContainer.setVisibility(View.VISIBLE);
                // A failed check hides the game button rather than leaving it as it was.
                gameButtonImage.setVisibility(View.GONE);
            }
        });
    }


}
