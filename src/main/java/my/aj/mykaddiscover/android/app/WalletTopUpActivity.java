/*
 * Lets the user top up a wallet card. It reads the cached wallet JSON for the card id, balance and
 * profile id, then asks the wallet SDK for the top-up status. That response supplies the min and
 * max limits, a fresh balance and the payment methods shown in the grid. The user picks a method
 * and types an amount; text watchers mask the input, mirror it into a formatted label, and enable
 * Next only when both are set. Next checks the label value against the limits and hands the amount
 * times 100 to SSMobileWalletSdk.performTopUp. That call's listener forwards payloads to the
 * server through Util.callPassingPayload, then opens the success page or handles the error code.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.WalletPaymentSelectionAdapter;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.component.MyGridView;
import my.aj.mykaddiscover.android.model.WalletPaymentTypeDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkTopUpListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTopUpDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletProfileVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSTopUpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

/**
 * Extends SwipeBackActivity; onCreate turns on left-edge swipe tracking. The top-up flow only
 * starts from the Next button, after performTopUpCheckStatus has filled the payment methods and
 * limits.
 */
public class WalletTopUpActivity extends SwipeBackActivity {

    /**
     * Holds the activity itself so the anonymous listeners below can build dialogs, intents and
     * the adapter with it, where "this" would mean the listener.
     */
    private Context context = this;
    private TextView walletTopUpMinAmount;
    private TextView walletTopUpMaxAmount;
    private CustomFontTextView lblTotalBalanceValue;
    private TextView lblDefaultTopUpAmount;
    private EditText walletTopUpAmount;
    /**
     * The adapter keeps this same list object, so performTopUpCheckStatus clears and refills it in
     * place and then calls notifyDataSetChanged. The grid click handler indexes into it by
     * position.
     */
    private ArrayList<WalletPaymentTypeDTO> walletPaymentTypeList = new ArrayList<>();
    private WalletPaymentSelectionAdapter paymentSelectionAdapter;
    private Button btnNextWalletTopUp;
    private ContentLoadingProgressBar loadingProgressBar;
    private ProgressDialog progressDialog;

    /**
     * Read from AppCache in onCreate; it stays null when the cache has no wallet id, and is then
     * passed as null into both SDK model objects.
     */
    private String walletId;
    /**
     * Taken from the first card of the cached wallet JSON; null when there is no cached JSON or no
     * card.
     */
    private String cardId;
    /**
     * Taken from the first wallet profile in the cached JSON, and only when that profile id is
     * non-empty; performTopUp skips setting it when null or empty.
     */
    private String walletProfileId;

    /**
     * -1 means no payment method is chosen. A grid tap sets it, a failed top-up resets it to -1,
     * and performTopUp turns it into a TopUpMethodType with fromId.
     */
    private int paymentId = -1;

    /**
     * Limits in the same units as the amount label, filled by performTopUpCheckStatus as the
     * response value divided by 100. Both stay 0 until that response arrives, so with the max at 0
     * any positive amount hits the "exceeded maximum" dialog.
     */
    private double topUpMinAmount;
    private double topUpMaxAmount;

    /**
     * Request code for the success page; onActivityResult only closes this page when that page
     * returns RESULT_OK under this code.
     */
    private final int REQUEST_DISPLAY_TOPUP_SUCCESS = 111;
    /**
     * Set by a grid tap and cleared after a failed top-up; afterTextChanged needs it true,
     * together with a non-empty amount, to enable Next.
     */
    private boolean isPaymentTypeSelected = false;
    /**
     * True from onStart/onResume until onStop; the non-application error branches show their
     * dialog only while this is true.
     */
    private boolean active = false;

    /**
     * Raw text of the amount field, copied in onTextChanged; updateAmountUI and getDisplayAmount
     * treat it as a count of hundredths, so "1500" is shown as the formatted value 15.0.
     */
    private String strAmount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);
        ButterKnife.bind(this);

        // Only the left edge starts the swipe-back gesture.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        /**
         * Initialise AppCache
         */
        AppCache.init(context);

        // Change Status bar color
        Window window = this.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        ImageButton btnBackWalletTopUp = findViewById(R.id.btnBackWalletTopUp);
        walletTopUpMinAmount = findViewById(R.id.walletTopUpMinAmount);
        walletTopUpMaxAmount = findViewById(R.id.walletTopUpMaxAmount);
        lblTotalBalanceValue = findViewById(R.id.lblTotalBalanceValue);
        walletTopUpAmount = findViewById(R.id.walletTopUpAmount);
        MyGridView paymentTypeGridView = findViewById(R.id.walletTopUpPaymentTypeGridView);
        btnNextWalletTopUp = findViewById(R.id.btnNextWalletTopUp);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.layoutMssWalletTopUpContainer);
        lblDefaultTopUpAmount = findViewById(R.id.lblDefaultTopUpAmount);

        // Back button closes this page
        btnBackWalletTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_OK);
                finish();
            }
        });

        /**
         * Wallet ID from cache
         */
        if (AppCache.isHaveWalletID()) {
            // Read by key only when AppCache reports a wallet id, so walletId keeps its null
            // default otherwise.
            this.walletId = AppCache.getString("WALLET_ID_PREF");
        }

        /** Next button starts disabled. */
        this.buttonStateListener(false);

        /**
         * Main Page Loading progress bar
         */
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // Applied only to the amount input; the other labels keep the font set in the layout.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "bentonsansbold.otf");
        walletTopUpAmount.setTypeface(customFont);

        // The adapter is built around the still-empty walletPaymentTypeList; the grid shows
        // nothing until performTopUpCheckStatus fills it.
        paymentSelectionAdapter = new WalletPaymentSelectionAdapter(this.context, this.walletPaymentTypeList);
        paymentTypeGridView.setAdapter(paymentSelectionAdapter);

        /**
         * Display wallet balance from cached wallet data
         */
        if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {

            // Get the card and its balance from cached wallet data
            Gson gson = new Gson();
            // The whole cached wallet JSON is parsed into SSWalletCardModelVO, so an empty string
            // never reaches Gson thanks to the length check above.
            SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

            // Only the first card is used; the cardId read here goes into both performTopUp and
            // performTopUpCheckStatus.
            if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null) {

                cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                // The balance shown here is provisional; a check-status response that carries a
                // card balance overwrites it.
                lblTotalBalanceValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(walletCardModelVO.getWalletCardList().get(0).getCardBalance())));
            }

            // Each level is null- or size-checked because any of the user profile, the profile
            // list or its first entry may be absent in the cached JSON.
            if (walletCardModelVO.getUserProfileVO() != null && walletCardModelVO.getUserProfileVO().getWalletProfileList() != null) {
                if (walletCardModelVO.getUserProfileVO().getWalletProfileList().size() > 0) {
                    SSWalletProfileVO ssWalletProfileVO = walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0);
                    if (ssWalletProfileVO.getProfileId() != null && ssWalletProfileVO.getProfileId().length() > 0) {
                        walletProfileId = ssWalletProfileVO.getProfileId();
                    }
                }
            }
        }


        /**
         * Listen to Top Up payment selection gridview
         * - payment type
         */
        paymentTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position matches the list index because the adapter was built on this same list.
                WalletPaymentTypeDTO walletPaymentTypeDTO = walletPaymentTypeList.get(position);

                paymentId = walletPaymentTypeDTO.paymentTypeId;
                // The adapter is told the selected id so it can mark that cell; passing -1 after
                // an error clears the mark.
                paymentSelectionAdapter.updatePaymentUpdateSelected(walletPaymentTypeDTO.paymentTypeId);

                isPaymentTypeSelected = true;

                // Enable the next button once an amount is entered
                if (!walletTopUpAmount.getText().toString().equals("")) {
                    // Only enables; if no amount has been typed yet, afterTextChanged enables Next
                    // once text arrives.
                    buttonStateListener(true);
                }
            }
        });

        /**
         * Hide the keyboard when done is pressed on the amount input
         */
        walletTopUpAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action hides the keyboard; other actions pass through untouched.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(walletTopUpAmount.getWindowToken(), 0);
                }

                // Returning false leaves the event unconsumed, so the IME's own handling still
                // runs after the keyboard is hidden.
                return false;
            }
        });

        // Two callbacks share the work: onTextChanged mirrors the text into the label, and
        // afterTextChanged masks the text and sets the Next button state.
        walletTopUpAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Whatever the branch, strAmount becomes the current text or "0", and
                // updateAmountUI is called on every edit.
                String s = text.toString();
                if (text.toString() == "") {
                    strAmount = "0";
                } else {
                    strAmount = s;
                }
                updateAmountUI();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads the field rather than s, but both reflect the same edited text at this
                // point.
                String strEdit = walletTopUpAmount.getText().toString();
                if (!strEdit.equals("") && strEdit.length() > 0) {
                    // A lone leading "0" is removed. Clearing s fires this watcher again with
                    // empty text, which then disables Next.
                    if (strEdit.length() == 1 && strEdit.startsWith("0")) {
                        s.clear();
                    } else {
                        // At most 10 integer characters and 2 decimals: "123.456" comes back as
                        // "123.45", and ".5" comes back as "0.5".
                        String decimalFormat = perfectDecimal(strEdit, 10, 2);

                        // setText below fires this watcher again. On that pass the text already
                        // equals its masked form, so this branch is skipped and the loop ends.
                        if (!decimalFormat.equals(strEdit)) {
                            walletTopUpAmount.setText(decimalFormat);
                            int length = walletTopUpAmount.getText().length();
                            // setText puts the cursor at the start, so it is moved back to the end
                            // for continued typing.
                            walletTopUpAmount.setSelection(length);
                        }
                    }
                }

                // Enable the next button only when a payment type and an amount are set
                if (isPaymentTypeSelected && !walletTopUpAmount.getText().toString().equals("")) {
                    // Runs after the masking, so it sees the final text, including an empty field
                    // after a lone "0" was cleared.
                    buttonStateListener(true);
                } else {
                    buttonStateListener(false);
                }
            }
        });

        /**
         * Button Next Listener for page:
         *  - Top Up
         */
        btnNextWalletTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled at once so a second tap can't start another attempt. The dialog OK
                // buttons, the SDK callbacks and the exception handler enable it again; with an
                // empty field it stays disabled.
                btnNextWalletTopUp.setEnabled(false);

                // With no amount text nothing else happens, and the button keeps the disabled
                // state set above.
                if (walletTopUpAmount.getText() != null && walletTopUpAmount.getText().length() > 0) {

                    // The limit check uses the formatted label, not the raw input, with thousands
                    // commas stripped so parseDouble accepts it, e.g. "1,234.50" becomes 1234.5.
                    double topUpAmount = Double.parseDouble(lblDefaultTopUpAmount.getText().toString().replace(",", ""));

                    // The comparisons are strict, so an amount exactly equal to either limit goes
                    // on to performTopUp.
                    if (topUpAmount < topUpMinAmount) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage("Amount entered is less than minimum amount");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                btnNextWalletTopUp.setEnabled(true);
                                dialog.dismiss();
                            }
                        });

                        // Non-cancelable, so only OK closes it, and that is where Next is enabled
                        // again.
                        builder.show();

                    } else if (topUpAmount > topUpMaxAmount) {

                        // Show warning dialog here
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.alert_dialog_info_title));
                        builder.setMessage("Amount entered exceeded maximum amount");
                        builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                btnNextWalletTopUp.setEnabled(true);
                                dialog.dismiss();
                            }
                        });

                        // Same pattern as the minimum dialog: OK re-enables Next and dismisses.
                        builder.show();
                    } else {

                        // Indeterminate and not cancelable; the performTopUp callbacks and its
                        // exception handler dismiss it.
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

                        // Scales back by 100 and drops the fraction with "%.0f": a label value of
                        // 15.5 becomes "1550".
                        String amount = String.format("%.0f", (topUpAmount * 100));
                        // Runs only after the limit checks pass, with the scaled whole-number
                        // string as the SDK amount.
                        performTopUp(amount);
                    }
                }
            }
        });

        // Tapping empty space hides the keyboard and removes focus from the amount field.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(walletTopUpAmount.getWindowToken(), 0);
                walletTopUpAmount.clearFocus();
            }
        });

        // Check top up status; the response carries the min and max top up amount
        performTopUpCheckStatus();

        // Touching the amount label opens the keyboard for whatever view has focus and moves focus
        // to the amount field, so the label acts as the entry point for typing.
        lblDefaultTopUpAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (getCurrentFocus() != null) {
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
                walletTopUpAmount.requestFocus();

                // Returning false leaves the touch unconsumed, so the label's normal touch and
                // click handling still run.
                return false;
            }
        });
    }

    /**
     * A non-empty strAmount is parsed as a whole number and updates the label only when above
     * zero, so "0" leaves the label as it was. An empty strAmount sets the label to the formatted
     * zero amount.
     */
    private void updateAmountUI() {

        if (!strAmount.equals("")) {
            // Long.parseLong accepts only an optional sign and digits, so this path expects
            // strAmount to hold no decimal point.
            float amt = Long.parseLong(strAmount);
            if (amt > 0) {
                lblDefaultTopUpAmount.setText(getDisplayAmount(strAmount));
            }
        } else {
            lblDefaultTopUpAmount.setText(getDisplayAmount(strAmount));
        }
    }

    /**
     * Null or empty input counts as "0". The value is divided by 100 before
     * StringFormatUtil.formatNumber, so "250" is formatted from 2.5.
     */
    private String getDisplayAmount(String strAmount) {
        double amt = Double.parseDouble((strAmount != null && !strAmount.equals("")) ? strAmount : "0");
        return StringFormatUtil.formatNumber((amt / 100), true);
    }

    /**
     * Same steps as the label's touch listener: show the keyboard for the focused view, then move
     * focus to the amount field.
     */
    public void lblOnClicked(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            imm.showSoftInput(getCurrentFocus(), 0);
        }
        walletTopUpAmount.requestFocus();
    }

    /**
     * Enabled state and background change together here. The direct setEnabled calls elsewhere in
     * this class change only the enabled state and leave the background as it was.
     */
    private void buttonStateListener(boolean isEnable) {
        if (isEnable) {
            btnNextWalletTopUp.setEnabled(true);
            btnNextWalletTopUp.setBackgroundResource(R.drawable.solid_button);
        } else {
            btnNextWalletTopUp.setEnabled(false);
            btnNextWalletTopUp.setBackgroundResource(R.drawable.solid_button_gray);
        }
    }

    /**
     * Decimal masking
     *
     * @param deciAmtStr    Decimal amount string format
     * @param intCount      Max number of int
     * @param decimalNumber Max number of decimal point
     * @return Decimal formated string amount
     */

    private String perfectDecimal(String deciAmtStr, int intCount, int decimalNumber) {
        // start with the decimal point, set 0 before it
        if (deciAmtStr.charAt(0) == '.') {
            deciAmtStr = "0" + deciAmtStr;
        }

        // max is taken after any "0" prefix, so the loop also walks the added character.
        int max = deciAmtStr.length();

        String resultInputAmount = "";

        // After the first '.', every later character is counted as a decimal.
        int dotStop = 0;    // entered dot flag
        int inputCount = 0; // integer number counter
        int decimalCount = 0;   // decimal number counter

        for (int i = 0; i < max; i++) {
            char data = deciAmtStr.charAt(i);

            // This branch covers the dot itself and everything after it; before the first dot,
            // every character counts toward the integer limit.
            if (data == '.' || dotStop != 0) { // if the input is the dot notation
                if (data == '.') { // If the input value is a dot, the dot flag is turned on !
                    dotStop = 1;
                } else {
                    decimalCount += 1;
                    // Returns the prefix built so far, dropping the first extra decimal and all
                    // that follow.
                    if (decimalCount > decimalNumber)
                        return resultInputAmount;
                }

            } else { // If the input value is an number
                inputCount += 1;

                // The 11th integer character with intCount 10 ends the scan, so "12345678901"
                // returns "1234567890".
                if (inputCount > intCount) {
                    return resultInputAmount;
                }
            }
            // Each accepted character, dots included, is appended in order.
            resultInputAmount += data;
        }

        // Reached only when no limit was passed, so the input (plus any added leading "0") comes
        // back unchanged.
        return resultInputAmount;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK from the success page closes this page, passing RESULT_OK on to the caller;
        // other results leave it open.
        if (requestCode == REQUEST_DISPLAY_TOPUP_SUCCESS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set here as well as in onStart, so error dialogs are allowed as soon as the page is
        // visible again.
        active = true;
    }

    @Override
    public void onBackPressed() {

        // Back always reports RESULT_OK, the same as the on-screen back button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop; the SDK error callbacks read this flag before showing a dialog.
        active = true;
        Util.log("WalletTopUpActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Once stopped, non-application errors are only logged and reset the form; no dialog is
        // shown.
        active = false;
        Util.log("WalletTopUpActivity onStop");
    }

    /**
     * Builds the SDK request from the shared fields: walletId, the card from cardId, and a detail
     * object with the amount, the method and the profile id. The listener then relays server
     * traffic and handles the result.
     */
    private void performTopUp(String topUpAmount) {

        Util.log("***** " + topUpAmount + " | " + walletId + " | " + cardId + " | " + paymentId + " | " + walletProfileId);

        /*
          - Design VO
         */
        SSDesignVO ssDesignVO = new SSDesignVO();
        // The SDK is given this activity as its parent in the design object, as well as the
        // context argument of performTopUp.
        ssDesignVO.setParentActivity(this);

        // paymentId comes from the grid; after an error resets it to -1, Next stays disabled until
        // a method is picked again.
        SSMobileWalletCoreEnumType.TopUpMethodType topUpMethodType = SSMobileWalletCoreEnumType.TopUpMethodType.fromId(paymentId);

        /*
          TopUp Model VO
         */
        SSTopUpModelVO ssTopUpModelVO = new SSTopUpModelVO();
        ssTopUpModelVO.setWalletId(walletId);

        /*
          Wallet Card VO
         */
        SSWalletCardVO walletCardVO = new SSWalletCardVO();
        walletCardVO.setCardId(cardId);

        // The card selected here is what onResponseCompleted checks for on the response before
        // opening the success page.
        ssTopUpModelVO.setSelectedWalletCard(walletCardVO);

        /*
          Wallet Profile VO
         */
        SSWalletCardVO spuVO = new SSWalletCardVO();

        // A new SSWalletCardVO is sent even without a profile id; only setProfileId is skipped.
        if (walletProfileId != null && walletProfileId.length() > 0) {
            spuVO.setProfileId(walletProfileId);
        }

        /*
          TopUp Detail VO
         */
        SSTopUpDetailVO ssTopUpDetailVO = new SSTopUpDetailVO();
        // The amount is the whole-number string from the Next handler, e.g. "1550".
        ssTopUpDetailVO.setAmount(topUpAmount);
        ssTopUpDetailVO.setTopUpMethod(topUpMethodType);
        // The profile-carrying card object is attached as the credit/debit card of the detail.
        ssTopUpDetailVO.setCreditDebitCard(spuVO);

        ssTopUpModelVO.setTopUpDetail(ssTopUpDetailVO);

        try {
            // Only NullArgumentException is caught here; the listener calls below are how the SDK
            // reports everything else.
            SSMobileWalletSdk.performTopUp(this, ssTopUpModelVO, ssDesignVO, new SSWalletSdkTopUpListener() {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl) {

                    /**
                     * Basic Call Passing Payload
                     */
                    Util.log("*** PerformTopUp : onSubmitRequest :: " + payloadUrl);

                    String response = null;

                    // No server call is made without a payload; null is then handed back
                    // to the SDK.
                    if (payload != null) {
                        // The string returned from Util.callPassingPayload is handed back to the
                        // SDK as the server response; with a null payload, null is returned
                        // instead.
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_TOPUP);
                    }

                    return response;
                }

                @Override
                public String onSubmitCheckStatusRequest(String payload, String payloadUrl) {

                    /**
                     * Basic Call Passing Payload
                     */
                    Util.log("*** PerformTopUp : onSubmitCheckStatusRequest :: " + payloadUrl);

                    String response = null;

                    if (payload != null) {
                        // Same relay as onSubmitRequest, but aimed at the check-status endpoint.
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_TOPUP_CHECK_STATUS);
                    }

                    return response;
                }

                @Override
                public void onCancelledCardDetailEntry() {

                    // Backing out of card entry ends the attempt: the progress dialog is dismissed
                    // and Next enabled, while the amount and method stay as they were.
                    Util.log("*** PerformTopUp : onCancelledCardDetailEntry ***");

                    // to dismiss the progress Dialog
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    btnNextWalletTopUp.setEnabled(true);
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                    // The SDK hands back the generic SSResponseVO; this flow expects the top-up
                    // model type.
                    SSTopUpModelVO topUpResponse = (SSTopUpModelVO) ssResponseVO;

                    // Only logged; the branch below uses the selected wallet card, not the top-up
                    // detail.
                    boolean isTopUpSuccess = topUpResponse.getTopUpDetail() != null ? true : false;
                    Util.log("*** PerformTopUp : onResponseCompleted :: with transactionRequestId: " + isTopUpSuccess);

                    Gson gson = new Gson();
                    Util.log("*** SSTopUpModelVO :: " + gson.toJson(topUpResponse));

                    // to dismiss the progress Dialog
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    btnNextWalletTopUp.setEnabled(true);


                    // Without a selected wallet card on the response, the page simply stays open
                    // with Next re-enabled.
                    if (topUpResponse.getSelectedWalletCard() != null) {
                        // Show the top up success page
                        Intent topUpSuccessIntent = new Intent(context, WalletTopUpSuccessActivity.class);
                        topUpSuccessIntent.putExtra("topUpModelVo", gson.toJson(topUpResponse));
                        // The whole response goes to the success page as JSON; its RESULT_OK is
                        // caught in onActivityResult.
                        startActivityForResult(topUpSuccessIntent, REQUEST_DISPLAY_TOPUP_SUCCESS);
                    }
                }

                @Override
                public void onError(SSError ssError) {

                    // Every error cancels the pending top-up through the SDK, dismisses the
                    // progress dialog and resets the form before choosing how to react.
                    Util.log("*** PerformTopUp : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    /* Cancel the pending top up */
                    SSMobileWalletSdk.performCancelTopUp();

                    // to dismiss the progress Dialog
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // Clearing the text fires the watcher, which disables Next. The
                    // setEnabled(true) two lines down only changes the enabled state, not the
                    // background.
                    walletTopUpAmount.setText("");
                    paymentId = -1;
                    btnNextWalletTopUp.setEnabled(true);
                    paymentSelectionAdapter.updatePaymentUpdateSelected(paymentId);
                    // With this false, typing alone can't enable Next again; a method must be
                    // picked first.
                    isPaymentTypeSelected = false;

                    // Refresh the top up status unless access was denied
                    if (!ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        performTopUpCheckStatus();
                    }

                    // Application errors are handled at once, without a dialog and whatever the
                    // active flag says.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {

                        // Access denied clears the cached wallet login id and wallet info, then
                        // returns the error code to the caller in the result intent.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            // clear stored data
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            // Pass the access denied error back to the caller
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {

                            // Codes 20087 and 4000 close the page with a plain RESULT_OK. Other
                            // application codes leave it open with the form reset.
                            setResult(RESULT_OK);
                            finish();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_4000)) {

                            setResult(RESULT_OK);
                            finish();
                        }


                    } else {

                        // Other error types show a dialog only while the page is between onStart
                        // and onStop.
                        if (active) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));

                            // The message shows the SDK text followed by the code in parentheses.
                            String errorMessage = ssError.getMessage() + "(" + ssError.getCode() + ")";
                            builder.setMessage(errorMessage);
                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The OK button applies the same code checks as the
                                    // application branch. Here the login id is cleared when
                                    // AppCache.isWalletLogin() reports a login, rather than by
                                    // reading the key directly.
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                        // clear stored data
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }
                                        if (AppCache.isHaveWalletInfo()) {
                                            AppCache.clearWalletInfo();
                                        }

                                        // Pass the access denied error back to the caller
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                        setResult(RESULT_OK, returnIntent);
                                        finish();

                                    } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {

                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_4000)) {

                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    // Reached for every code; for the codes that finish the page,
                                    // the dialog is dismissed after finish() is called.
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            // The SDK rejected a null argument before starting, so the attempt is undone in the
            // UI: the dialog is closed and Next enabled.
            e.printStackTrace();
            // to dismiss the progress Dialog
            if (progressDialog != null)
                progressDialog.dismiss();
            btnNextWalletTopUp.setEnabled(true);
        }

    }

    /**
     * Asks the SDK for the card's top-up status using the shared walletId and cardId. The response
     * drives the min/max labels, the balance, the method grid, the loading bar and the visibility
     * of Next.
     */
    private void performTopUpCheckStatus() {

        SSTopUpModelVO ssTopUpModelVO = new SSTopUpModelVO();
        ssTopUpModelVO.setWalletId(this.walletId);
        // Passed to the SDK as false; this class never sets it to true.
        ssTopUpModelVO.setAsyncCheck(false);

        SSWalletCardVO walletCardVO = new SSWalletCardVO();
        walletCardVO.setCardId(this.cardId);

        ssTopUpModelVO.setSelectedWalletCard(walletCardVO);

        try {
            SSMobileWalletSdk.performTopUpCheckStatus(this, ssTopUpModelVO, new SSWalletSdkTopUpListener() {
                @Override
                public String onSubmitRequest(String s, String s1) {
                    // This request only makes a check-status call, so the submit hook returns null
                    // and never reaches the server.
                    return null;
                }

                @Override
                public String onSubmitCheckStatusRequest(String payload, String payloadUrl) {

                    /**
                     * Basic Call Passing Payload
                     */
                    Util.log("*** PerformTopUpCheckStatus : onSubmitCheckStatusRequest :: " + payloadUrl);

                    // Relays the payload to the check-status endpoint and returns the server's
                    // reply to the SDK; a null payload yields null.
                    String response = null;

                    if (payload != null) {
                        response = Util.callPassingPayload(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_TOPUP_CHECK_STATUS);
                    }

                    return response;
                }

                // No card entry happens in a status check, so there is nothing to undo.
                @Override
                public void onCancelledCardDetailEntry() {

                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                    SSTopUpModelVO ssTopUpResponseVO = (SSTopUpModelVO) ssResponseVO;

                    // Only logged; nothing below depends on it.
                    boolean isTopUpDetail = ssTopUpResponseVO.getTopUpDetail() != null ? true : false;

                    Gson gson = new Gson();
                    Util.log("*** PerformTopUpCheckStatus : " + gson.toJson(ssTopUpResponseVO));
                    Util.log("*** PerformTopUpCheckStatus : onResponseCompleted :: cardId: " + (ssTopUpResponseVO.getSelectedWalletCard() != null ? ssTopUpResponseVO.getSelectedWalletCard().getCardId() : null) + ", with transactionRequestId: " + isTopUpDetail);

                    // For Top Up Min Amount displaying
                    if (ssTopUpResponseVO.getMinTopUpAmount() != null && ssTopUpResponseVO.getMinTopUpAmount().length() > 0) {

                        walletTopUpMinAmount.setVisibility(View.VISIBLE);
                        // The response value is divided by 100 to match the label units, so "1000"
                        // gives a limit of 10.0; the label text is built separately with
                        // Util.convertCentToRinggit.
                        topUpMinAmount = Double.parseDouble(ssTopUpResponseVO.getMinTopUpAmount()) / 100;
                        walletTopUpMinAmount.setText(String.format("%s : RM %s", getString(R.string.wallet_top_up_min_amount_label), Util.convertCentToRinggit(ssTopUpResponseVO.getMinTopUpAmount())));
                    } else {
                        // Hiding the label leaves topUpMinAmount at its last value, 0 if no limit
                        // was ever received.
                        walletTopUpMinAmount.setVisibility(View.GONE);
                    }

                    // For Top Up Max Amount displaying
                    if (ssTopUpResponseVO.getMaxTopUpAmount() != null && ssTopUpResponseVO.getMaxTopUpAmount().length() > 0) {

                        walletTopUpMaxAmount.setVisibility(View.VISIBLE);
                        topUpMaxAmount = Double.parseDouble(ssTopUpResponseVO.getMaxTopUpAmount()) / 100;
                        walletTopUpMaxAmount.setText(String.format("%s : RM %s", getString(R.string.wallet_top_up_max_amount_label), Util.convertCentToRinggit(ssTopUpResponseVO.getMaxTopUpAmount())));
                    } else {
                        // Likewise topUpMaxAmount keeps its last value; at 0, every positive
                        // amount is rejected as above the maximum.
                        walletTopUpMaxAmount.setVisibility(View.GONE);
                    }

                    // For Wallet Card Total Balance Amount displaying
                    if (ssTopUpResponseVO.getSelectedWalletCard() != null && ssTopUpResponseVO.getSelectedWalletCard().getCardBalance() != null && ssTopUpResponseVO.getSelectedWalletCard().getCardBalance().length() > 0) {

                        // Updated only when the response carries a non-empty card balance;
                        // otherwise the value from the cached JSON stays.
                        lblTotalBalanceValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssTopUpResponseVO.getSelectedWalletCard().getCardBalance())));
                    }

                    // Cleared before refilling, so repeated status checks, such as the one after a
                    // failed top-up, don't duplicate methods.
                    walletPaymentTypeList.clear();

                    // For Payment Type displaying
                    if (ssTopUpResponseVO.getTopUpMethodList() != null && ssTopUpResponseVO.getTopUpMethodList().size() > 0) {

                        // Each method keeps the SDK's id and name. The id is what a grid tap later
                        // writes into paymentId.
                        for (int i = 0; i < ssTopUpResponseVO.getTopUpMethodList().size(); i++) {

                            SSParameterVO parameterVO = ssTopUpResponseVO.getTopUpMethodList().get(i);

                            SSMobileWalletCoreEnumType.TopUpMethodType topUpMethodType = SSMobileWalletCoreEnumType.TopUpMethodType.fromId(parameterVO.getParamId());
                            Util.log("*** <<< Name >> *** " + topUpMethodType.name() + " | " + topUpMethodType.getId());

                            WalletPaymentTypeDTO payment = new WalletPaymentTypeDTO();
                            payment.paymentTypeId = parameterVO.getParamId();
                            payment.paymentTypeName = parameterVO.getParamName();
                            // Every entry gets the same fixed "Unknown" text in this field.
                            payment.paymentTypeUnknown = "Unknown";
                            walletPaymentTypeList.add(payment);
                        }

                        // The loading bar is hidden and Next shown only when at least one method
                        // arrived; an empty list leaves the spinner running and the grid empty.
                        loadingProgressBar.setVisibility(View.GONE);
                        btnNextWalletTopUp.setVisibility(View.VISIBLE);
                        // Redraws the grid from the refilled shared list.
                        paymentSelectionAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(final SSError ssError) {

                    Util.log("*** PerformTopUpCheckStatus : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    // Hidden on every error so the page doesn't keep spinning; Next's visibility
                    // is left unchanged.
                    loadingProgressBar.setVisibility(View.GONE);

                    // Same triage as the top-up error handler: application codes act at once, and
                    // other types show a dialog only while active.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {

                        // Access denied clears the cached wallet login id and wallet info, then
                        // reports the code to the caller and closes.
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            // clear stored data
                            if (AppCache.getString("WALLET_LOGIN_ID_PREF") != null && AppCache.getString("WALLET_LOGIN_ID_PREF").length() > 0) {
                                AppCache.clearWalletLoginID();
                            }
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            // Pass the access denied error back to the caller
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                            setResult(RESULT_OK, returnIntent);
                            finish();

                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {

                            // Codes 20087 and 4000 close the page with RESULT_OK; other
                            // application codes leave it open with whatever was already loaded.
                            setResult(RESULT_OK);
                            finish();
                        } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_4000)) {

                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {

                        if (active) {

                            // The dialog is built and shown inside runOnUiThread, unlike the
                            // matching dialog in performTopUp.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.alert_dialog_info_title));

                                    String errorMessage = ssError.getMessage() + "(" + ssError.getCode() + ")";
                                    builder.setMessage(errorMessage);
                                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // OK repeats the code checks, so access denied, 20087
                                            // and 4000 still end the page even when they arrive as
                                            // a non-application error.
                                            if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                                // clear stored data
                                                if (AppCache.isWalletLogin()) {
                                                    AppCache.clearWalletLoginID();
                                                }
                                                if (AppCache.isHaveWalletInfo()) {
                                                    AppCache.clearWalletInfo();
                                                }

                                                // Pass the access denied error back to the caller
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                                setResult(RESULT_OK, returnIntent);
                                                finish();
                                            } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_20087)) {
                                                setResult(RESULT_OK);
                                                finish();
                                            } else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_4000)) {

                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();
                                }
                            });
                        }
                    }
                }
            });
        } catch (NullArgumentException e) {
            // A rejected argument means no callback will come, so the loading bar is hidden here
            // instead.
            loadingProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }
}
