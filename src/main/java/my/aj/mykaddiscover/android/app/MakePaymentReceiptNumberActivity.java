/*
 * Collects an optional receipt number for a payment, then submits that payment. Intent extras
 * supply the amount, outlet, payment method, merchant name, mid, tid and barcode. The Skip and OK
 * buttons pick a path by payment method. The MSSPAY path runs a spending check through AppApi and
 * then confirms the spending through SSMobileWalletSdk, while the other methods post a JSON
 * payment through AppApi.makePaymentTransaction. A successful payment opens
 * WalletSpendingSuccessActivity for a result, and a RESULT_OK from it closes this screen with
 * RESULT_OK. Buttons are disabled when tapped and enabled again on failure or in onResume, and
 * isContextActive stops callbacks from showing dialogs after onStop.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.PaymentInfoDTO;
import my.aj.mykaddiscover.android.model.SpendingCheckDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

import org.json.JSONException;
import org.json.JSONObject;

public class MakePaymentReceiptNumberActivity extends AppCompatActivity {

    /**
     * Request codes for the two success screens. onActivityResult treats both the same way, so the
     * values only need to differ from each other and from codes the superclass handles.
     */
    private final int REQUEST_PAYMENT_SUMMARY = 111;
    private final int REQUEST_SHOW_SPENDING_SUCCESS_INFO = 222;

    /**
     * Holds the activity itself so that the anonymous listeners, where this means the listener,
     * still have a Context for dialogs, intents and system services.
     */
    private Context context = this;
    /**
     * Shared by all request paths. Each path shows a new dialog into this field, and whichever
     * callback ends the request dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Public extra keys. onCreate reads its extras by literal names, and the literal "barcodeData"
     * there matches INTENT_PARAMS_BARCODE_DATA.
     */
    public static String INTENT_PARAMS_BARCODE_DATA = "barcodeData";
    public static String INTENT_PARAMS_MERCHANT_INFO = "merchantInfo";

    /*------------ Widgets -----------*/
    private Button btnKeyPad0;
    private Button btnKeyPad1;
    private Button btnKeyPad2;
    private Button btnKeyPad3;
    private Button btnKeyPad4;
    private Button btnKeyPad5;
    private Button btnKeyPad6;
    private Button btnKeyPad7;
    private Button btnKeyPad8;
    private Button btnKeyPad9;
    private ImageButton btnBackSpace;
    private Button btnKeyPadOk;
    private TextView lblReceiptNo;
    /**
     * The "totalAmount" extra as received. The MSSPAY path parses it with Double.parseDouble and
     * divides it by 100, so it must hold a number there. The other path sends it unchanged as
     * "amount".
     */
    private String strTotalAmount = "";

    private Button btnSkipReceiptNo;
    private Button btnOkReceiptNumber;
    private EditText txtReceiptNo;

    /**
     * True between onStart or onResume and onStop. Network callbacks can arrive after the screen
     * is stopped, so dismissing the dialog and showing alerts depend on this flag.
     */
    private boolean isContextActive = false;
    /**
     * Records which button started the current request. When true, the receipt number is left out
     * of the success screen extras and the wallet product description. performGetResult still
     * sends the EditText text as receipt_no either way.
     */
    private boolean isSkipButtonClicked = false;

    /*------------ Widgets -----------*/

    private String strReceiptNo;
    private Gson gson;

    //Activity parameter
    private Long outletId;
    /**
     * Compared with the Constants payment-method values in onCreate, in both button handlers and
     * in makePayment. Callers must supply it, because equals is called on it directly.
     */
    private String paymentMethod;
    private String merchantName;
    private String mid;
    private String tid;
    private String barcodeData;
    private String cardId;


    // *****************************
    // Activity Lifecycle
    // *****************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_receipt_number);

        /* Bind our ButterKnife to this Activity */
        ButterKnife.bind(this);

        // Must run before createSpendingCheckBody and performConfirmSpending read the wallet id
        // and the cached wallet JSON from AppCache.
        AppCache.init(context);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));


        // These keypad buttons only build strReceiptNo and show it in lblReceiptNo. The receipt
        // number sent with a payment is read from txtReceiptNo.
        btnKeyPad0 = (Button) findViewById(R.id.btnKeyPad0);
        btnKeyPad1 = (Button) findViewById(R.id.btnKeyPad1);
        btnKeyPad2 = (Button) findViewById(R.id.btnKeyPad2);
        btnKeyPad3 = (Button) findViewById(R.id.btnKeyPad3);
        btnKeyPad4 = (Button) findViewById(R.id.btnKeyPad4);
        btnKeyPad5 = (Button) findViewById(R.id.btnKeyPad5);
        btnKeyPad6 = (Button) findViewById(R.id.btnKeyPad6);
        btnKeyPad7 = (Button) findViewById(R.id.btnKeyPad7);
        btnKeyPad8 = (Button) findViewById(R.id.btnKeyPad8);
        btnKeyPad9 = (Button) findViewById(R.id.btnKeyPad9);
        btnBackSpace = (ImageButton) findViewById(R.id.btnBackSpace);
        btnKeyPadOk = (Button) findViewById(R.id.btnKeyPadOk);

        final TextView merchantNameTextView = (TextView) findViewById(R.id.paymentMerchantName);
        lblReceiptNo = findViewById(R.id.lbl_entry_receipt);
        final ImageButton backButton = (ImageButton) findViewById(R.id.btnBackReceiptEntry);
        final ImageView paymentMethodImage = (ImageView) findViewById(R.id.imgTopBarImageReceiptEntry);
        final TextView paymentMethodTitle = (TextView) findViewById(R.id.lblReceiptEntryTopBarTitle);
        btnSkipReceiptNo = (Button) findViewById(R.id.btnSkipReceiptNo);
        btnOkReceiptNumber = (Button) findViewById(R.id.btnOkReceiptNumber);
        txtReceiptNo = (EditText) findViewById(R.id.txtReceiptNo);
        RelativeLayout relativeLayout = findViewById(R.id.layoutReceiptNumberEntryContainer);

        // Must come after the keypad views above are looked up, because it attaches a click
        // listener to each of those fields.
        setUpListener();

        // Set Font Style
        Typeface thinFont = Typeface.createFromAsset(getAssets(), "bentonsansregular.otf");
        lblReceiptNo.setTypeface(thinFont);

        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        btnKeyPadOk.setTypeface(mediumFont);


        // Created before any button can be tapped, because performConfirmSpending uses it to parse
        // the cached wallet JSON and to serialise the spending model.
        gson = new Gson();

        // Retrive
        if (getIntent() != null) {
            // Extras are read only when present. Without them paymentMethod stays null, and the
            // button handlers call equals on it.
            if (getIntent().getExtras() != null) {

                strTotalAmount = getIntent().getStringExtra("totalAmount");
                // A missing outletId becomes 0L, which is then sent as the "outlet" value.
                outletId = getIntent().getLongExtra("outletId", 0L);
                paymentMethod = getIntent().getStringExtra("paymentMethod");
                merchantName = getIntent().getStringExtra("merchantName");
                mid = getIntent().getStringExtra("mid");
                tid = getIntent().getStringExtra("tid");
                barcodeData = getIntent().getStringExtra("barcodeData");
                cardId = getIntent().getStringExtra("cardId");

                // Only the three known payment methods change the top bar icon and title. Any
                // other value keeps the layout's defaults.
                if (paymentMethod.equals(Constants.PAYMENT_METHOD_CASH_POINT)) {
                    paymentMethodImage.setImageResource(R.drawable.icon_cash_point);
                    paymentMethodTitle.setText(getResources().getText(R.string.payment_mss_pay_activity_top_bar_title_CP));
                } else if (paymentMethod.equals(Constants.PAYMENT_METHOD_CASH_CARD)) {
                    paymentMethodImage.setImageResource(R.drawable.icon_pink_credit_card);
                    paymentMethodTitle.setText(getResources().getText(R.string.payment_mss_pay_activity_top_bar_title_CC));
                } else if(paymentMethod.equals(Constants.PAYMENT_METHOD_MSSPAY)) {
                    paymentMethodImage.setImageResource(R.drawable.icon_mss_pay);
                    paymentMethodTitle.setText(getResources().getText(R.string.payment_method_value_mss_pay));
                }
                merchantNameTextView.setText(merchantName);

            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow and the system back key both finish with RESULT_OK, the same code
                // the success path passes on.
                setResult(RESULT_OK);
                finish();
            }
        });

        btnSkipReceiptNo.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
            // The button is disabled before the request starts, so a second tap cannot send a
            // second payment. Failure callbacks and onResume enable it again.
            btnSkipReceiptNo.setEnabled(false);
            isSkipButtonClicked = true;

            // MSSPAY shows the progress dialog here and goes through the spending check and then
            // the SDK confirmation. Every other method posts directly through performGetResult,
            // which shows its own dialog.
            if (paymentMethod.equals(Constants.PAYMENT_METHOD_MSSPAY))
            {
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true,false);
                createSpendingCheckBody();
            }
            else {
                performGetResult();
            }

        }
        });

        btnOkReceiptNumber.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
            btnOkReceiptNumber.setEnabled(false);
            // Clearing the flag makes this request forward the typed receipt number, even if Skip
            // was tapped earlier on this screen.
            isSkipButtonClicked = false;

            if (paymentMethod.equals(Constants.PAYMENT_METHOD_MSSPAY))
            {
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true,false);
                createSpendingCheckBody();
            }
            else {
                performGetResult();
            }
        }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background container hides the soft keyboard and takes focus off the
                // receipt field.
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(txtReceiptNo.getWindowToken(), 0);
                txtReceiptNo.clearFocus();

            }
        });

        txtReceiptNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A 50-character LengthFilter is installed again before and during each edit.
                // setFilters replaces the whole filter array, so this single filter is the only
                // one left on the field.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(50);
                txtReceiptNo.setFilters(FilterArray);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(50);
                txtReceiptNo.setFilters(FilterArray);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Buttons disabled by a tap become usable again whenever the screen resumes, for example
        // after the success screen returns a result other than RESULT_OK.
        btnKeyPadOk.setEnabled(true);
        btnSkipReceiptNo.setEnabled(true);
        btnOkReceiptNumber.setEnabled(true);

        isContextActive = true;
    }

    @Override
    public void onBackPressed() {
        // Same result as the back arrow in the top bar.
        setResult(RESULT_OK);
        finish();
    }

    // *******************************
    // Helper Private Methods
    // *******************************
    private void setUpListener() {

        btnKeyPad0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each digit button passes its digit as text. btnOnScreenOnClicked recognises
                // backspace by view id, so the empty string passed for backspace is never
                // appended.
                btnOnScreenOnClicked(v, "0");
            }
        });

        btnKeyPad1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "1");
            }
        });

        btnKeyPad2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "2");
            }
        });

        btnKeyPad3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "3");
            }
        });

        btnKeyPad4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "4");
            }
        });

        btnKeyPad5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "5");
            }
        });

        btnKeyPad6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "6");
            }
        });

        btnKeyPad7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "7");
            }
        });

        btnKeyPad8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "8");
            }
        });


        btnKeyPad9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "9");
            }
        });

        btnBackSpace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOnScreenOnClicked(v, "");
            }
        });

        btnKeyPadOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keypad OK submits through performGetResult whatever paymentMethod is, and it
                // leaves isSkipButtonClicked as it was.
                btnKeyPadOk.setEnabled(false);
                performGetResult();
            }
        });

    }

    private void performGetResult() {

        // The receipt number logged and sent comes from txtReceiptNo, not from the keypad's
        // strReceiptNo.
        Util.log("** Receipt No. **" + txtReceiptNo.getText().toString().trim());
        Util.log("** Total Amount **" + strTotalAmount);
        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true,false);

        // Create the JSON body
        JSONObject jsonBody = new JSONObject();
        try {
            // The body holds spender as JSON null, the outlet id, the amount string unchanged, the
            // payment method and the untrimmed EditText text. For example, totalAmount "1250" and
            // outlet 7 give "outlet":7 and "amount":"1250".
            jsonBody.put("spender", JSONObject.NULL);
            jsonBody.put("outlet", outletId);
            jsonBody.put("amount", strTotalAmount);
            jsonBody.put("payment_method", paymentMethod);
            if (txtReceiptNo.getText().toString() != null)
            jsonBody.put("receipt_no", txtReceiptNo.getText().toString());

            Util.log("*** Payment JSON String : " + jsonBody.toString());

            makePayment(jsonBody.toString());

        } catch (JSONException e) {
            // Building the body failed, so no request was sent. The buttons are enabled so the
            // user can try again.
            btnSkipReceiptNo.setEnabled(true);
            btnKeyPadOk.setEnabled(true);
            btnOkReceiptNumber.setEnabled(true);

            e.printStackTrace();
        }


    }

    private void btnOnScreenOnClicked(View view, String inputNumberStr) {

        // Backspace drops the last character, so "123" becomes "12", and a null or empty value
        // stays as it is. A digit is appended: null then "4" gives "4", and "12" then "3" gives
        // "123". No length limit applies here.
        if (view.getId() == R.id.btnBackSpace) {
            if (strReceiptNo != null) {
                if (!strReceiptNo.isEmpty()) {
                    strReceiptNo = strReceiptNo.substring(0, strReceiptNo.length() - 1);
                }
            }

        } else {
            if (strReceiptNo != null) {
                if (strReceiptNo.length() > 0) {
                    strReceiptNo += inputNumberStr;
                } else {
                    strReceiptNo = inputNumberStr;
                }
            } else {
                strReceiptNo = inputNumberStr;
            }
        }

        // Runs after every keypad tap, so the label always shows the current strReceiptNo.
        updateAmountUI();
    }

    private void updateAmountUI() {

        lblReceiptNo.setText(strReceiptNo);
    }

    private void makePayment(String makePaymentJson) {

        AppApi.makePaymentTransaction(makePaymentJson, new DataHandler<PaymentInfoDTO>(PaymentInfoDTO.class) {

            @Override
            public void onSuccess(PaymentInfoDTO responses) {
                Util.log("*** Make Payment Transaction Success ***");
                // Callbacks can arrive after onStop, so the dialog is dismissed only while the
                // screen is active.
                if (progressDialog != null && isContextActive) {
                    progressDialog.dismiss();
                }

                if (responses != null) {
                    // A non-empty txid is the only success condition. A null response or empty
                    // txid just enables the buttons again, with no message.
                    if (responses.txid != null && responses.txid.length() > 0) {
                        // Go to Success Page - WalletSpendingSuccessActivity
                        Intent intent = new Intent(context, WalletSpendingSuccessActivity.class);
                        intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_TRANS_ID, responses.txid);

                        // The receipt number is forwarded only for the OK button and only when the
                        // field is not empty.
                        if (!isSkipButtonClicked)
                        {
                            if (!txtReceiptNo.getText().toString().equals(""))
                            {
                                intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_RECEIPT_NUMBER, txtReceiptNo.getText().toString().trim());
                            }
                        }

                        // Any method other than cash point is labelled "CashCard" on the success
                        // screen.
                        if (paymentMethod.equals(Constants.PAYMENT_METHOD_CASH_POINT)) {
                            intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_PAYMENT_METHOD, "CashPoint");
                        } else {
                            intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_PAYMENT_METHOD, "CashCard");
                        }
                        // The result comes back through onActivityResult under
                        // REQUEST_PAYMENT_SUMMARY.
                        startActivityForResult(intent, REQUEST_PAYMENT_SUMMARY);
                    } else {
                        btnSkipReceiptNo.setEnabled(true);
                        btnKeyPadOk.setEnabled(true);
                        btnOkReceiptNumber.setEnabled(true);
                    }
                } else {
                    btnSkipReceiptNo.setEnabled(true);
                    btnKeyPadOk.setEnabled(true);
                    btnOkReceiptNumber.setEnabled(true);
                }

            }

            @Override
            public void onFailure(PaymentInfoDTO exc) {
                Util.log("*** Make Payment Transaction Failed ***");
                if (progressDialog != null && isContextActive) {
                    progressDialog.dismiss();
                }

                // Buttons are enabled before any message is shown, so the user can retry once the
                // alert closes.
                btnKeyPadOk.setEnabled(true);
                btnSkipReceiptNo.setEnabled(true);
                btnOkReceiptNumber.setEnabled(true);

                if (isContextActive) {
                    // The message comes from the server's detail first, then error_messages, then
                    // the general error string. Nothing is shown once the screen has stopped.
                    if (exc.detail != null && exc.detail.length() > 0) {
                        // Show error dialog
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_make_payment_failed_title), exc.detail);
                    } else {
                        if (exc.error_messages != null && exc.error_messages.length() > 0) {
                            // Show error dialog
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_make_payment_failed_title), exc.error_messages);
                        } else {
                            // Show error dialog
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_make_payment_failed_title), getString(R.string.alert_dialog_general_error_message));
                        }
                    }
                }

            }


        });
    }

    private void createSpendingCheckBody() {

        JSONObject jsonBody = new JSONObject();

        try {

            // Body for the spending check. The wallet id comes from AppCache, and mid and tid come
            // from the intent extras.
            jsonBody.put("walletid", AppCache.getString("WALLET_ID_PREF"));
            // Worked example for the amount conversion below: strTotalAmount "1250" parses to
            // 1250.0, which divided by 100 gives 12.5 before formatting. Only a JSONException is
            // caught here, so the amount must be numeric.
            jsonBody.put("mid", mid);
            // The amount is converted as in performConfirmSpending, so the check carries the
            // same cents as the spending.
            jsonBody.put("amount", Util.convertRinggitToCent(StringFormatUtil.formatNumber(Double.parseDouble(strTotalAmount) / 100, true)));
            jsonBody.put("tid", tid);


            callCheckSpending(jsonBody.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // No request was sent, so the buttons are enabled and the dialog shown by the button
            // handler is closed here.
            btnOkReceiptNumber.setEnabled(true);
            btnSkipReceiptNo.setEnabled(true);
            progressDialog.dismiss();
        }
    }

    private void callCheckSpending(String checkSpendingJson) {

        AppApi.checkFasspaySpending(checkSpendingJson, new DataHandler<SpendingCheckDTO>(SpendingCheckDTO.class) {

            @Override
            public void onSuccess(SpendingCheckDTO responses) {

                // A successful check goes straight on to the SDK confirmation with the progress
                // dialog still showing. The check's response body is not inspected.
                performConfirmSpending();
            }

            @Override
            public void onFailure(SpendingCheckDTO exc) {

                // A null failure body and an empty detail both fall back to the general error
                // message.
                if (isContextActive && progressDialog != null) {
                    progressDialog.dismiss();
                }

                btnKeyPadOk.setEnabled(true);
                btnOkReceiptNumber.setEnabled(true);
                btnSkipReceiptNo.setEnabled(true);

                if (isContextActive) {
                    if (exc != null) {
                        if (exc.detail != null && exc.detail.length() > 0) {
                            // Show error dialog
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), exc.detail);
                        } else {
                            // Show generic error message
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
                        }
                    } else {
                        // Show error dialog
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
                    }

                }

            }
        });
    }

    private void performConfirmSpending() {

        // Computed once and held as finals so that onSubmitRequest below forwards the same wallet
        // id and amount that the spending model carries.
        final String walletId = AppCache.getString("WALLET_ID_PREF");
        final String amount = Util.convertRinggitToCent(StringFormatUtil.formatNumber(Double.parseDouble(strTotalAmount) / 100, true));
        // Card id of the first card in the cached wallet info
        String walletCardId = "";
        if (AppCache.isHaveWalletInfo()) {
            // Runs only when AppCache reports cached wallet info, and parses that cached JSON into
            // the SDK's card model.
            SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);
            // Only the first card of the cached wallet is used. walletCardId stays empty when no
            // wallet info is cached, the card list is null or empty, or the first entry is null.
            if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty()) {
                if (walletCardModelVO.getWalletCardList().get(0) != null) {
                    walletCardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                }
            }
        }

        /*
        * SSSpendingModelVO Class
        * */
        SSSpendingModelVO requestSpendingModelVO = new SSSpendingModelVO();
        // The request names the wallet and the selected card. The card id may be the empty string
        // when no card was found above.
        requestSpendingModelVO.setWalletId(walletId);

        SSWalletCardVO selectedWalletCardVO = new SSWalletCardVO();
        selectedWalletCardVO.setCardId(walletCardId);
        requestSpendingModelVO.setSelectedWalletCard(selectedWalletCardVO);

        /*
         * SSSpendingDetailVO Class
         * */
        SSSpendingDetailVO requestSpendingDetailVO = new SSSpendingDetailVO();
        requestSpendingDetailVO.setAmount(amount);
        requestSpendingDetailVO.setBarcodeData(barcodeData);
        // The product description carries the trimmed receipt number only when OK started the
        // request and the field is not empty. Otherwise it is the empty string.
        if (!isSkipButtonClicked && !txtReceiptNo.getText().toString().equals(""))
        {
            requestSpendingDetailVO.setProductDesc(txtReceiptNo.getText().toString().trim());
        }
        else
        {
            requestSpendingDetailVO.setProductDesc("");
        }
        requestSpendingModelVO.setSpendingDetail(requestSpendingDetailVO);

        Util.log("requestSpendingModelVO: " + gson.toJson(requestSpendingDetailVO));

        try {
            SSMobileWalletSdk.performConfirmSpending(MakePaymentReceiptNumberActivity.this, requestSpendingModelVO, new SSWalletSdkSpendingListener() {
                @Override
                public String onSubmitRequest(String requestDataString, String requestUrlString) {
                    Util.log("*** PerformConfirmSpending : onSubmitRequest :: " + requestUrlString);
                    if (requestDataString != null) {
                        return Util.callPassingPayloadSpending(requestDataString, requestUrlString, Constants.MSS_SERVER_API_ENDPOINT_SPENDING, walletId, mid, amount, tid);
                    } else {
                        return null;
                    }
                }

                @Override
                public void onResponseCompleted(final SSResponseVO responseModelVO) {
                    // The SDK's response is cast to SSSpendingModelVO, so this callback relies on
                    // the SDK returning that type for a spending.
                    SSSpendingModelVO spendingModel = (SSSpendingModelVO) responseModelVO;
                    Util.log("*** PerformConfirmSpending : onResponseCompleted ***");
                    Util.log("*** SSSpendingModelVO :: " + gson.toJson(spendingModel));

                    // Unlike the other callbacks, this dismissal does not check isContextActive.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Only the keypad OK is enabled here. Skip and the receipt OK stay disabled
                    // until onResume, and a null model leaves the screen with nothing else done.
                    btnKeyPadOk.setEnabled(true);

                    if (spendingModel != null) {
                        // Go to Success Page - WalletSpendingSuccessActivity
                        Intent intent = new Intent(context, WalletSpendingSuccessActivity.class);
                        // The success screen gets the whole spending model as JSON, labelled
                        // "MSSPay".
                        intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_SPENDING_INFO, gson.toJson(spendingModel));
                        intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_PAYMENT_METHOD, "MSSPay");
                        if (!isSkipButtonClicked)
                        {
                            if (!txtReceiptNo.getText().toString().equals(""))
                            {
                                intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_RECEIPT_NUMBER, txtReceiptNo.getText().toString().trim());
                            }
                        }
                        startActivityForResult(intent, REQUEST_SHOW_SPENDING_SUCCESS_INFO);
                    }


                }

                @Override
                public void onError(final SSError error) {
                    Util.log("*** PerformConfirmSpending : onError - " + error.getMessage() + " | " + error.getCode());
                    if (isContextActive && progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    btnKeyPadOk.setEnabled(true);
                    btnOkReceiptNumber.setEnabled(true);
                    btnSkipReceiptNo.setEnabled(true);

                    // Application-type errors get no dialog. The CDCVM code finishes the screen.
                    // The access-denied code clears the cached wallet login and info, then returns
                    // RESULT_OK with the code. Any other application code only enables the
                    // buttons.
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED)) {
                            finish();
                        } else if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    } else {
                        // Other error types show a non-cancelable alert with the message and code.
                        // When the user presses OK on an access-denied code, the cache is cleared
                        // and the screen returns just as in the application branch.
                        if (isContextActive) {
                            AlertDialog.Builder build = new AlertDialog.Builder(context);
                            build.setCancelable(false);
                            build.setTitle(getString(R.string.alert_dialog_info_title));
                            build.setMessage(error.getMessage() +  "(" + error.getCode() + ")");

                            build.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        if (AppCache.isHaveWalletInfo()) {
                                            AppCache.clearWalletInfo();
                                        }

                                        Intent intent = new Intent();
                                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, error.getCode());
                                        setResult(RESULT_OK, intent);

                                        finish();
                                    }
                                }
                            });
                            build.show();
                        }
                    }

                }

                @Override
                public void onBarcodeDataProcessed(boolean processingResult, SSSpendingDetailVO spendingDetailVO) {
                }
            });

        } catch (NullArgumentException e) {
            // Thrown by the SDK call itself, so no listener callback will run. This closes the
            // dialog and enables the buttons for a retry.
            progressDialog.dismiss();
            btnOkReceiptNumber.setEnabled(true);
            btnSkipReceiptNo.setEnabled(true);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both success screens are handled the same way. RESULT_OK is passed on and this screen
        // closes. Any other result keeps it open, and onResume enables the buttons again.
        if (requestCode == REQUEST_PAYMENT_SUMMARY) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

        }
        else if (requestCode == REQUEST_SHOW_SPENDING_SUCCESS_INFO)
        {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
