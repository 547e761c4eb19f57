/*
 * Collects the bank account details for a wallet withdrawal and hands them on to the photo
 * snapshot step. onCreate reads the withdrawal amount from the shared AppCache.withdrawalDetailVO,
 * and reads the processing fee and the bank list from a JSON intent extra parsed with Gson. It
 * then wires a bank spinner, two text fields and a Next button. The spinner listener, both text
 * watchers and onResume apply the same rule: the button is enabled only when both fields are
 * non-empty and a bank has been chosen. On Next, the entered details are written into the cached
 * withdrawal object before WalletWithdrawSnapshotActivity is started for a result, and that result
 * is passed back to this activity's own caller.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BankListAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWithdrawalModelVO;

public class WalletWithdrawBankDetailActivity extends SwipeBackActivity {
    /**
     * Extra key whose value is a Gson JSON form of SSWithdrawalModelVO; it supplies both the
     * processing fee and the bank list shown in the spinner.
     */
    public static final String INTENT_PARAMS_WITHDRAW_JSON = "withdrawJson";
    public static final String INTENT_PARAMS_WITHDRAW_AMOUNT = "withdrawAmount";

    private Context context = this;

    private EditText txtAccountNumberBankDetail, txtHolderNameBankDetail;
    private Button btnNextWithdrawBankDetail;

    /**
     * Starts as an empty list so the adapter has a list even when the intent carries no JSON; it
     * is replaced by the model's list when the JSON is present.
     */
    private List<SSParameterVO> bankList = new ArrayList<>();
    /**
     * bankId and bankName hold the spinner's current choice. bankName stays null until a selection
     * is reported, and every button check treats null as "no bank chosen".
     */
    private int bankId = 0;
    private String bankName = null;

    /**
     * Matched in onActivityResult to recognise the snapshot screen's result.
     */
    private final int REQUEST_SNAPSHOT = 111;

    /**
     * Fee in ringgit with two decimals, for example charges "150" become "1.50". It stays null
     * when the JSON has no charges, and it is converted back to cents on Next.
     */
    private String strProcessingFee;

    /**
     * Taken from AppCache when that field is set; if it is null, Next still opens the snapshot
     * screen but fills in nothing.
     */
    private SSWithdrawalDetailVO ssWithdrawalDetailVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_bank_detail);
        ButterKnife.bind(this);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        TextView lblProcessingFeeValue = (TextView)findViewById(R.id.lblProcessingFeeValue);
        TextView lblWithdrawAmountValue = (TextView)findViewById(R.id.lblWithdrawAmountValue);
        Spinner spinnerBankList = (Spinner)findViewById(R.id.spinnerBankSelection);
        txtAccountNumberBankDetail = (EditText)findViewById(R.id.txtAccountNumberBankDetail);
        txtHolderNameBankDetail = (EditText)findViewById(R.id.txtHolderNameBankDetail);
        btnNextWithdrawBankDetail = (Button) findViewById(R.id.btnNextWithdrawBankDetail);
        ConstraintLayout layoutContainerWalletWithdrawBankDetail = (ConstraintLayout)findViewById(R.id.layoutContainerWalletWithdrawBankDetail);
        Toolbar toolBarWithdrawWalletBankDetail = (Toolbar) findViewById(R.id.toolBarWithdrawWalletBankDetail);
        final AppImageView toolbarBackIcon = (AppImageView) toolBarWithdrawWalletBankDetail.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Set tool bar title
        final CustomFontTextView toolBarTitleTxtView = (CustomFontTextView) toolBarWithdrawWalletBankDetail.findViewById(R.id.toolbarTitle);
        toolBarTitleTxtView.setText(getString(R.string.mss_pay_withdraw_activity_top_bar_title));

        setSupportActionBar(toolBarWithdrawWalletBankDetail);

        if (this.getSupportActionBar() != null){
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Typeface bentonSansMedium = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");
        txtAccountNumberBankDetail.setTypeface(bentonSansMedium);
        txtHolderNameBankDetail.setTypeface(bentonSansMedium);
        btnNextWithdrawBankDetail.setTypeface(bentonSansMedium);

        // Nothing has been entered or chosen yet, so the button starts disabled and gray.
        buttonStateListener(false);

        if (AppCache.withdrawalDetailVO != null) {
            ssWithdrawalDetailVO = AppCache.withdrawalDetailVO;
            // The cached amount is held in cents and converted to ringgit for display, after the
            // ringgit label string.
            lblWithdrawAmountValue.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), Util.convertCentToRinggit(ssWithdrawalDetailVO.getAmount())));
        }

        // Parsing happens only for a present, non-empty extra. Otherwise the fee label keeps its
        // layout text and bankList stays empty.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(INTENT_PARAMS_WITHDRAW_JSON) != null &&
                getIntent().getStringExtra(INTENT_PARAMS_WITHDRAW_JSON).length() > 0) {
            SSWithdrawalModelVO ssWithdrawalModelVO = new Gson().fromJson(getIntent().getStringExtra(INTENT_PARAMS_WITHDRAW_JSON), SSWithdrawalModelVO.class);

            if (ssWithdrawalModelVO.getWithdrawalDetail() != null &&
                    ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges() != null &&
                    ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges().length() > 0) {
                // The charges string holds cents, so dividing by 100 gives ringgit: "250" becomes
                // 2.5 and is shown as "RM 2.50". Locale.ENGLISH keeps a dot as the decimal
                // separator on any device locale.
                double dbProcessingFee = Double.parseDouble(ssWithdrawalModelVO.getWithdrawalDetail().getWithdrawalCharges()) / 100;
                lblProcessingFeeValue.setText(String.format(Locale.ENGLISH,"RM %.2f", dbProcessingFee));

                strProcessingFee = String.format(Locale.ENGLISH, "%.2f", dbProcessingFee);
            }

            // Set before the adapter is built, so the adapter and the selection listener (which
            // reads this field by position) use the same list.
            bankList = ssWithdrawalModelVO.getWithdrawalBankList();
        }

        spinnerBankList.setAdapter(new BankListAdapter(context, bankList));
        spinnerBankList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes bankList directly, which matches because the adapter was
                // built from this list.
                SSParameterVO ssParameterVO = bankList.get(position);
                Util.log("******* Bank Name : " + ssParameterVO.getParamName() + " | Bank Id : " + ssParameterVO.getParamId());

                bankId = ssParameterVO.getParamId();
                bankName = ssParameterVO.getParamName();

                // This is the same three-part rule used by the text watchers and onResume.
                // Choosing a bank enables the button only if both fields already hold text.
                if (!txtAccountNumberBankDetail.getText().toString().equals("")  && !txtHolderNameBankDetail.getText().toString().equals("")
                        && bankName != null) {
                    // Enable Save Button
                    buttonStateListener(true);
                } else {
                    // Disable Save Button
                    buttonStateListener(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnNextWithdrawBankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button at once stops a second tap from launching the snapshot
                // screen twice. onResume re-enables it on return if the input is still valid.
                btnNextWithdrawBankDetail.setEnabled(false);

                if (ssWithdrawalDetailVO != null) {
                    ssWithdrawalDetailVO.setAccountName(txtHolderNameBankDetail.getText().toString());
                    ssWithdrawalDetailVO.setAccountNo(txtAccountNumberBankDetail.getText().toString());
                    ssWithdrawalDetailVO.setBankId(bankId);
                    ssWithdrawalDetailVO.setBankName(bankName);
                    // The fee is converted back from the ringgit string to cents before it is
                    // stored.
                    ssWithdrawalDetailVO.setWithdrawalCharges(Util.convertRinggitToCent(strProcessingFee));
                }

                // Writes the object back so the snapshot screen can read it from AppCache and add
                // the identity image.
                AppCache.withdrawalDetailVO = ssWithdrawalDetailVO;

                // Started for a result so an access-denied error or a finished flow can travel
                // back through this screen.
                Intent i = new Intent(context, WalletWithdrawSnapshotActivity.class);
                startActivityForResult(i, REQUEST_SNAPSHOT);
            }
        });

        // Tapping the background hides the keyboard. Any view's window token in this window works,
        // so the holder-name field's token covers both fields.
        layoutContainerWalletWithdrawBankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(txtHolderNameBankDetail.getWindowToken(), 0);
            }
        });

        // The watchers are attached last, after the fields and the button have been looked up.
        editTextValidating();
    }

    /**
     * The state is re-checked here because Next disabled the button before launching the snapshot
     * screen, and returning must restore it when the input is still complete.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (txtAccountNumberBankDetail != null && txtHolderNameBankDetail != null) {
            if (!txtAccountNumberBankDetail.getText().toString().equals("") && !txtHolderNameBankDetail.getText().toString().equals("")
                    && bankName != null) {
                // Enable Button
                buttonStateListener(true);
            } else {
                // Disable Button
                buttonStateListener(false);
            }
        }
    }

    /**
     * Only RESULT_OK from the snapshot screen changes anything. A non-empty access-denied string
     * is forwarded to this activity's caller and the screen closes. A result with no data closes
     * with RESULT_OK. Data without that string, or a cancelled result, leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SNAPSHOT :
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null &&
                                data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR,
                                    data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));

                            setResult(RESULT_OK, intent);
                            this.finish();
                        }

                        //Nothing to do here
                    } else {
                        setResult(RESULT_OK);
                        this.finish();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Both watchers run the same check after every edit. The bankName test keeps the button
     * disabled while the text is complete but no bank has been reported.
     */
    private void editTextValidating() {
        txtAccountNumberBankDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (validate(new EditText[]{txtAccountNumberBankDetail, txtHolderNameBankDetail}) && bankName != null) {
                    buttonStateListener(true);
                } else {
                    buttonStateListener(false);
                }
            }
        });

        txtHolderNameBankDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (validate(new EditText[]{txtAccountNumberBankDetail, txtHolderNameBankDetail}) && bankName != null) {
                    buttonStateListener(true);
                } else {
                    buttonStateListener(false);
                }
            }
        });
    }

    /**
     * The enabled flag and the background change together, so the gray drawable always marks a
     * disabled button.
     */
    private void buttonStateListener(boolean state) {
        if (state) {
            btnNextWithdrawBankDetail.setEnabled(true);
            btnNextWithdrawBankDetail.setBackgroundResource(R.drawable.solid_button);
        } else {
            btnNextWithdrawBankDetail.setEnabled(false);
            btnNextWithdrawBankDetail.setBackgroundResource(R.drawable.solid_button_gray);
        }
    }

    /**
     * Returns false at the first empty field and true only when every field has at least one
     * character. An empty array returns true. Text made only of spaces counts as filled.
     */
    private boolean validate(EditText[] fields) {
        for (int i = 0; i< fields.length; i++) {
            EditText currentField = fields[i];
            if(currentField.getText().toString().length() <= 0) {
                return false;
            }
        }
        return true;
    }
}
