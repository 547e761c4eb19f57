/*
 * Collects a wallet withdrawal amount and hands it on to the bank-detail step. onCreate reads the
 * withdrawal model JSON from the intent to show the card balance and the maximum, and it sets
 * maxAmount. A TextWatcher trims the input to ten integer digits and two fraction digits, and it
 * enables Next only while the field has text. Next compares the amount in cents with maxAmount,
 * writes the cent amount into the shared AppCache.withdrawalDetailVO and starts the bank-detail
 * screen for a result. onActivityResult then decides whether this screen closes, and
 * isContextActive, set by the lifecycle methods, gates every alert.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

public class WalletWithdrawTypeAmountActivity extends SwipeBackActivity {

    /**
     * Intent key for the withdrawal model JSON. The same string is forwarded unchanged to the
     * bank-detail screen under withdrawJson.
     */
    public static final String INTENT_PARAMS_WITHDRAWAL_MODEL = "withdrawalModel";
    private Context context = this;
    private Button btnNextWalletWithdraw;
    private EditText txtWalletWithdrawAmount;
    /**
     * Request code passed to startActivityForResult for the bank-detail screen and matched again
     * in onActivityResult.
     */
    private final int REQUEST_BANK_DETAIL = 111;
    /**
     * Raw maximum from the withdrawal detail, compared against the entered amount in cents. It
     * stays 0 when no model extra arrives, so any entered amount of 0.01 or more rounds to at
     * least 1 and is reported as over the maximum.
     */
    private double maxAmount;
    /**
     * True from onStart or onResume until onStop. Alert dialogs are shown only while it is true,
     * so none is raised on a stopped screen.
     */
    private boolean isContextActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_amount);
        ButterKnife.bind(this);

        AppCache.init(context);

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolbarPayEntry = (Toolbar) findViewById(R.id.toolBarWithdrawWalletAmount);
        AppImageView toolbarBackIcon = toolbarPayEntry.findViewById(R.id.toolbarBackIcon);
        CustomFontTextView lblTotalBalanceValue = findViewById(R.id.lblTotalBalanceValue);

        btnNextWalletWithdraw = findViewById(R.id.btnNextWalletWithdraw);
        txtWalletWithdrawAmount = findViewById(R.id.txtWalletWithdrawAmount);
        TextView txtMaxAmountWithdraw = findViewById(R.id.walletWithdrawMaxAmount);
        ConstraintLayout layoutContainerWalletWithdrawAmount = findViewById(R.id.layoutContainerWalletWithdrawAmount);

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        CustomFontTextView textViewTopBarTitle = (CustomFontTextView) toolbarPayEntry.findViewById(R.id.toolbarTitle);
        textViewTopBarTitle.setText(getString(R.string.mss_pay_withdraw_activity_top_bar_title));

        setSupportActionBar(toolbarPayEntry);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Typeface myCustomFontBold = Typeface.createFromAsset(getAssets(), "bentonsansbold.otf");
        txtWalletWithdrawAmount.setTypeface(myCustomFontBold);

        Typeface myCustomFontMedium = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        btnNextWalletWithdraw.setTypeface(myCustomFontMedium);

        // Next starts disabled. afterTextChanged and onResume turn it on once the field holds
        // text.
        buttonStateListener(false);

        // Without a non-empty model extra, the balance and maximum labels keep their layout text
        // and maxAmount stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_MODEL) != null && getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_MODEL).length() > 0) {
                Gson gson = new Gson();
                SSWithdrawalModelVO withdrawalModelVO = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_MODEL), SSWithdrawalModelVO.class);

                lblTotalBalanceValue.setText(getString(R.string.ringgit_malaysia) + " " + Util.convertCentToRinggit(withdrawalModelVO.getSelectedWalletCard().getCardBalance()));

                // The maximum arrives as a string and is parsed as it is, so it must be numeric.
                // The label below shows the same value passed through convertCentToRinggit.
                maxAmount = Double.parseDouble(withdrawalModelVO.getWithdrawalDetail().getWithdrawalMaxAmount());
                String maxAmountString = Util.convertCentToRinggit(withdrawalModelVO.getWithdrawalDetail().getWithdrawalMaxAmount());
                txtMaxAmountWithdraw.setText(String.format(getString(R.string.mss_pay_withdraw_activity_withdraw_max_amount_label), maxAmountString));
            }
        }

        txtWalletWithdrawAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s. Both hold the same text at this point.
                String text = txtWalletWithdrawAmount.getText().toString();

                if (text.length() > 0) {
                    // A lone 0 or point is cleared, so the amount can't start with either.
                    // Clearing fires this watcher again with empty text.
                    if (text.length() == 1) {
                        if (text.startsWith("0") || text.startsWith(".")) {
                            s.clear();
                        }
                    } else {
                        // Caps the value at ten integer digits and two fraction digits, e.g.
                        // 12.345 becomes 12.34. The setText below re-enters this watcher, which
                        // then finds the text unchanged and stops.
                        String trimmedText = perfectDecimal(text, 10,2);
                        if (!trimmedText.equals(text)) {
                            txtWalletWithdrawAmount.setText(trimmedText);
                            // setText resets the cursor, so it is moved back to the end and typing
                            // can continue there.
                            int position = txtWalletWithdrawAmount.getText().length();
                            txtWalletWithdrawAmount.setSelection(position);
                        }
                    }
                    buttonStateListener(true);
                } else {
                    buttonStateListener(false);
                }
            }
        });

        btnNextWalletWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled first so a second tap can't start the bank-detail screen twice. After
                // an alert it stays disabled until the text changes or onResume runs.
                btnNextWalletWithdraw.setEnabled(false);

                if (txtWalletWithdrawAmount.getText() == null || txtWalletWithdrawAmount.getText().length() == 0) {
                    if (isContextActive) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), "Withdrawal amount is required");
                    }
                } else {

                    double withdrawAmount = Double.parseDouble(txtWalletWithdrawAmount.getText().toString());

                    // Compared in whole cents, e.g. 12.34 becomes 1234. A zero amount passes this
                    // check but fails the next one, so it gives neither an alert nor navigation.
                    if (Math.round(withdrawAmount * 100) > maxAmount) {
                        if (isContextActive) {
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_withdraw_amount_more_than_max_amount_message));
                        }
                    } else if (withdrawAmount > 0) {

                        // Reuses the cached withdrawal detail when one exists, so fields already
                        // on it are kept and only the amount is replaced. Otherwise a fresh one is
                        // made.
                        SSWithdrawalDetailVO withdrawalDetail;
                        if (AppCache.withdrawalDetailVO == null) {
                            withdrawalDetail = new SSWithdrawalDetailVO();
                        } else {
                            withdrawalDetail = AppCache.withdrawalDetailVO;
                        }

                        // The amount is stored in cents, converted from the field text. The object
                        // then goes back into AppCache, static state that is shared outside this
                        // screen.
                        withdrawalDetail.setAmount(Util.convertRinggitToCent(txtWalletWithdrawAmount.getText().toString()));

                        AppCache.withdrawalDetailVO = withdrawalDetail;

                        Intent intentToWalletWithdrawBankDetail;

                        intentToWalletWithdrawBankDetail = new Intent(context, WalletWithdrawBankDetailActivity.class);

                        // Forwards the original model JSON and the amount exactly as typed,
                        // alongside the cent value held in AppCache.
                        intentToWalletWithdrawBankDetail.putExtra("withdrawJson", getIntent().getStringExtra(INTENT_PARAMS_WITHDRAWAL_MODEL));
                        intentToWalletWithdrawBankDetail.putExtra("withdrawAmount", txtWalletWithdrawAmount.getText().toString());

                        startActivityForResult(intentToWalletWithdrawBankDetail, REQUEST_BANK_DETAIL);
                    }
                }
            }
        });

        layoutContainerWalletWithdrawAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the soft keyboard for the amount field.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtWalletWithdrawAmount.getWindowToken(), 0);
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
        // Restores the Next state on return, e.g. from the bank-detail screen, because the click
        // handler disabled it.
        if (txtWalletWithdrawAmount != null) {
            if (!txtWalletWithdrawAmount.getText().toString().equals("")) {
                buttonStateListener(true);
            } else {
                buttonStateListener(false);
            }
        }
        isContextActive = true;
    }

    /**
     * Sets the enabled state and the background together: solid when enabled, gray when disabled.
     */
    private void buttonStateListener(boolean isEnable) {
        if (isEnable) {
            btnNextWalletWithdraw.setEnabled(true);
            btnNextWalletWithdraw.setBackgroundResource(R.drawable.solid_button);
        } else {
            btnNextWalletWithdraw.setEnabled(false);
            btnNextWalletWithdraw.setBackgroundResource(R.drawable.solid_button_gray);
        }
    }

    // Cuts the input off once it has more integer or fraction digits than allowed
    private String perfectDecimal(String str, int integerDigits, int digitsDiv) {

        // A leading point gets a zero in front before characters are counted, e.g. .5 becomes 0.5.
        if (str.charAt(0) == '.') {
            str = "0" + str;
        }

        int start = 0;
        int len = str.length();

        String check = "";
        char c;
        int k = 0;
        int j = 0;
        // k counts characters before the first point, j counts characters after it, and flag marks
        // that a point has been seen.
        boolean flag = false;
        // Copies characters into check one by one. At the first character that goes over a limit,
        // it returns the prefix built so far and drops that character and the rest. With limits 10
        // and 2, 3.456 stops at the 6 and returns 3.45, and an eleven-digit whole number returns
        // its first ten digits.
        for (int i = start; i < len; i++) {
            c = str.charAt(i);
            if ((c != '.' && !flag)) {
                k = k + 1;
                if (k > integerDigits) {
                    return check;
                }
            } else {
                if (c == '.') {
                    flag = true;
                } else {
                    j = j + 1;
                    if (j > digitsDiv) {
                        return check;
                    }
                }
            }
            check = check + c;
        }
        return check;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only bank-detail results are handled here. Any other request code goes to super.
        if (requestCode == REQUEST_BANK_DETAIL) {
            // With RESULT_OK, an access-denied error in the data is passed back to the caller and
            // this screen closes. No data at all also closes it with RESULT_OK. Data without that
            // error, or any other result code, leaves the user here to edit the amount.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar back icon both return RESULT_OK. This is the same code used when
        // the bank-detail step finishes with no data.
        setResult(RESULT_OK);
        finish();
    }
}
