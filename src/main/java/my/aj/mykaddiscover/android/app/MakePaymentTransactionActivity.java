package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MerchantInfoViaQrCodeDTO;
import my.aj.mykaddiscover.android.model.SpendingCheckDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.MssViewControlManager;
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

public class MakePaymentTransactionActivity extends AppCompatActivity
{
    /**
     * Extra keys read in onCreate; the merchant-info and outlet-info extras carry JSON strings
     * that are parsed with Gson, and the others are plain strings.
     */
    public static String INTENT_PARAMS_MERCHANT_INFO = "merchantInfo";
    public static String INTENT_PARAMS_BARCODE_DATA = "barcodeData";
    public static String INTENT_PARAMS_PAYMENT_TYPE = "paymentType";
    public static String INTENT_PARAMS_OUTLET_INFO = "outletInfo";
    public static String INTENT_PARAMS_WALLET_CARD_ID = "walletCardId";

    /**
     * Request code used when opening WalletSpendingSuccessActivity; onActivityResult matches it so
     * that a RESULT_OK from that screen also closes this one.
     */
    private final int REQUEST_SHOW_SPENDING_SUCCESS_INFO = 111;

    /**
     * tid and mid come from the merchant-info extra and are set to "" when that JSON has none; if
     * no merchant-info extra arrives they stay null and are passed on as they are.
     */
    private String tid;
    private String mid;
    private String barcodeData;
    /**
     * Outlet id from the outlet-info extra; it stays 0 when that extra is missing.
     */
    private long outletId;
    /**
     * Set only when outlet info is present and the payment type is cash point or cash card; while
     * it stays null, the OK handler takes the MSS Pay route.
     */
    private String paymentMethod;
    /**
     * Filled from merchant info first; a non-empty outlet name read later in onCreate replaces it.
     */
    private String merchantName;

    private Button btnKeyPad1;
    private Button btnKeyPad2;
    private Button btnKeyPad3;
    private Button btnKeyPad4;
    private Button btnKeyPad5;
    private Button btnKeyPad6;
    private Button btnKeyPad7;
    private Button btnKeyPad8;
    private Button btnKeyPad9;
    private Button btnKeyPad0;
    private ImageButton btnBackSpace;
    private Button btnKeyPadOk;

    private TextView lblEntryAmount;
    private TextView lblDefaultAmount;
    private LinearLayout layoutEntryAmount;
    private LinearLayout layoutDefaultAmount;
    private ProgressDialog progressDialog;

    /**
     * Refers to this activity, so dialogs and intents created inside anonymous listeners (where
     * this would be the listener) still get the activity as their context.
     */
    private Context context = this;
    private Gson gson;
    /**
     * Digits typed so far, with no decimal point. It starts at "0", the keypad keeps it non-empty
     * and digits-only, and it has no leading zero except for "0" itself. Outside Indonesia the
     * last two digits are read as cents, so "1250" is shown as 12.50.
     */
    private String strAmount = "0";
    /**
     * Wallet card id from the extras, forwarded only in the MSS Pay intent; performConfirmSpending
     * looks up its own card id in a local variable instead.
     */
    private String cardId = "";

    /**
     * True from onStart or onResume until onStop; the server and SDK callbacks check it before
     * dismissing the progress dialog or showing alerts.
     */
    private boolean isContextActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_transaction);

        ButterKnife.bind(this);
        // AppCache is initialised here, before the country check at the end of onCreate and before
        // the click handlers read the country and wallet preferences.
        AppCache.init(context);
        Util.applyChangeLanguage(this);

        // Clearing the translucent flag and enabling system bar backgrounds are needed for
        // setStatusBarColor to take effect, giving a white status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        //Bind UI elements
        //------------------------------------------------------------------------------------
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

        final TextView merchantNameTv = (TextView) findViewById(R.id.paymentMerchantName);
        lblEntryAmount = (TextView) findViewById(R.id.lbl_entry_amount);
        lblDefaultAmount = (TextView) findViewById(R.id.lbl_default_amount);
        layoutEntryAmount = (LinearLayout) findViewById(R.id.layout_entry_amount);
        layoutDefaultAmount = (LinearLayout) findViewById(R.id.layout_default_amount);
        ImageButton btnBackAmountEntry = (ImageButton) findViewById(R.id.btnBackAmountEntry);
        ImageView imgTopBarImageAmountEntry = (ImageView) findViewById(R.id.imgTopBarImageAmountEntry);
        final TextView lblTopBarTitle = (TextView) findViewById(R.id.lblTransactionTopBarTitle);
        ImageView imgFasspayIcon = (ImageView) findViewById(R.id.imgFasspayIcon);
        //------------------------------------------------------------------------------------

        // Set up keyboard pad listener
        setUpListener();

        //Set font type
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(),"bentonsansregular.otf");
        // Only the default amount label and the OK button get custom fonts here; the other views
        // keep the fonts from the layout.
        lblDefaultAmount.setTypeface(regularTypeface);
        Typeface mediumTypeface = Typeface.createFromAsset(getAssets(),"bentonsansmedium.otf");
        btnKeyPadOk.setTypeface(mediumTypeface);

        //Initialize GSON
        gson = new Gson();

        // Each extra is optional and is read on its own; a missing or empty one leaves its field
        // at its default.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            if ((getIntent().getStringExtra(INTENT_PARAMS_MERCHANT_INFO) != null) && (getIntent().getStringExtra(INTENT_PARAMS_MERCHANT_INFO).length() > 0))
            {
                // The merchant JSON is parsed into the SDK's SSSpendingDetailVO; its name is shown
                // and stored, and its mid and tid are normalised to "" when null or empty.
                SSSpendingDetailVO ssSpendingDetailVO = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_MERCHANT_INFO), SSSpendingDetailVO.class);
                merchantNameTv.setText(ssSpendingDetailVO.getMerchantName());
                merchantName = ssSpendingDetailVO.getMerchantName();

                if (ssSpendingDetailVO.getMid() != null && ssSpendingDetailVO.getMid().length() > 0)
                    mid = ssSpendingDetailVO.getMid();
                else
                    mid = "";

                if (ssSpendingDetailVO.getTid() != null && ssSpendingDetailVO.getTid().length() > 0)
                    tid = ssSpendingDetailVO.getTid();
                else
                    tid = "";
            }

            // Persist Barcode Data
            if ((getIntent().getStringExtra(INTENT_PARAMS_BARCODE_DATA) != null) && (getIntent().getStringExtra(INTENT_PARAMS_BARCODE_DATA).length() > 0))
                barcodeData = getIntent().getStringExtra(INTENT_PARAMS_BARCODE_DATA);

            //Get CardId
            if (getIntent().getStringExtra(INTENT_PARAMS_WALLET_CARD_ID) != null)
                cardId = getIntent().getStringExtra(INTENT_PARAMS_WALLET_CARD_ID);

            //Set top bar icon and title for the payment type
            if ((getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE) != null) && (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE).length() > 0))
            {
                // The payment type picks the top bar: MSS Pay shows the MSS Pay image and the
                // Fasspay icon with no title; cash point and cash card show their icon and a title
                // text from MssViewControlManager; any other value hides all three. With no
                // payment-type extra the views keep their layout state.
                if ((getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE).equals(Constants.PAYMENT_TYPE_MSS_PAY)))
                {
                    imgTopBarImageAmountEntry.setVisibility(View.VISIBLE);
                    lblTopBarTitle.setVisibility(View.GONE);
                    imgFasspayIcon.setVisibility(View.VISIBLE);

                    imgTopBarImageAmountEntry.setImageResource(R.drawable.icon_mss_pay);
                }
                else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE).equals(Constants.PAYMENT_TYPE_CASH_POINT_PAYMENT))
                {
                    imgTopBarImageAmountEntry.setVisibility(View.VISIBLE);
                    lblTopBarTitle.setVisibility(View.VISIBLE);
                    imgFasspayIcon.setVisibility(View.GONE);

                    imgTopBarImageAmountEntry.setImageResource(R.drawable.icon_cash_point);
                    lblTopBarTitle.setText(MssViewControlManager.Payment_Type.paymentTypeCashPoint.getText());
                }
                else if (getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE).equals(Constants.PAYMENT_TYPE_CASH_CARD_PAYMENT))
                {
                    imgTopBarImageAmountEntry.setVisibility(View.VISIBLE);
                    lblTopBarTitle.setVisibility(View.VISIBLE);
                    imgFasspayIcon.setVisibility(View.GONE);

                    imgTopBarImageAmountEntry.setImageResource(R.drawable.icon_pink_credit_card);
                    lblTopBarTitle.setText(MssViewControlManager.Payment_Type.paymentTypeCashCard.getText());
                }
                else
                {
                    imgTopBarImageAmountEntry.setVisibility(View.GONE);
                    lblTopBarTitle.setVisibility(View.GONE);
                    imgFasspayIcon.setVisibility(View.GONE);
                }
            }

            //Get Outlet Info
            if ((getIntent().getStringExtra(INTENT_PARAMS_OUTLET_INFO) != null) && (getIntent().getStringExtra(INTENT_PARAMS_OUTLET_INFO).length() > 0))
            {
                // A local Gson hides the field of the same name; the outlet JSON becomes a
                // MerchantInfoViaQrCodeDTO whose id is kept as outletId.
                Gson gson = new Gson();
                MerchantInfoViaQrCodeDTO outletInfoObj = gson.fromJson(getIntent().getStringExtra(INTENT_PARAMS_OUTLET_INFO), MerchantInfoViaQrCodeDTO.class);

                outletId = outletInfoObj.id;

                // The constant is the receiver of equals, so a missing payment-type extra gives
                // false rather than an exception. For example, outlet info with the MSS Pay type
                // leaves paymentMethod null, so OK takes the MSS Pay route.
                if (Constants.PAYMENT_TYPE_CASH_POINT_PAYMENT.equals(getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE)))
                {
                    paymentMethod = Constants.PAYMENT_METHOD_CASH_POINT;
                }
                else if (Constants.PAYMENT_TYPE_CASH_CARD_PAYMENT.equals(getIntent().getStringExtra(INTENT_PARAMS_PAYMENT_TYPE)))
                {
                    paymentMethod = Constants.PAYMENT_METHOD_CASH_CARD;
                }

                // Runs after the merchant-info block, so a non-empty outlet name takes precedence
                // on screen and in the extras sent later.
                if ((outletInfoObj.name != null && outletInfoObj.name.length() > 0))
                {
                    merchantNameTv.setText(outletInfoObj.name);
                    merchantName = outletInfoObj.name;
                }
            }
        }
        // The top-bar back button ends the screen with RESULT_OK and no data, the same as the
        // system back press.
        btnBackAmountEntry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });

        // For Indonesia both labels start as a whole-number "0"; for other or no stored country
        // the labels keep the layout's initial text until the first key press.
        if (AppCache.isHaveCountry())
        {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
            {
                lblDefaultAmount.setText("0");
                lblEntryAmount.setText("0");
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Marks the screen as visible so that callbacks may show dialogs again.
        isContextActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // From here until the next onStart or onResume, callbacks skip dismissing the dialog and
        // showing alerts.
        isContextActive = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The OK handler leaves OK disabled after starting another screen, so it is re-enabled
        // here when the user comes back.
        if (btnKeyPadOk != null)
            btnKeyPadOk.setEnabled(true);

        isContextActive = true;
    }

    @Override
    public void onBackPressed()
    {
        // The caller gets the same RESULT_OK without data as from the top-bar back button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // For the success screen, only RESULT_OK closes this screen and passes RESULT_OK on; any
        // other result for that request code keeps it open. Other request codes go to the
        // superclass.
        if (requestCode == REQUEST_SHOW_SPENDING_SUCCESS_INFO)
        {
            if (resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Set listener for keyboard
     */
    private void setUpListener()
    {
        // Each digit key passes its digit. Backspace passes "", but btnOnScreenOnClicked
        // recognises it by view id, not by the string.
        btnKeyPad0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "0");
            }
        });

        btnKeyPad1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "1");
            }
        });

        btnKeyPad2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "2");
            }
        });

        btnKeyPad3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "3");
            }
        });

        btnKeyPad4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "4");
            }
        });

        btnKeyPad5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "5");
            }
        });
        btnKeyPad6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "6");
            }
        });
        btnKeyPad7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "7");
            }
        });
        btnKeyPad8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "8");
            }
        });
        btnKeyPad9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "9");
            }
        });

        btnBackSpace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOnScreenOnClicked(v, "");
            }
        });

        btnKeyPadOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // OK is disabled at once so repeated taps cannot start the flow twice. Each early
                // exit and failure re-enables it; the routes that start another screen leave it
                // disabled until onResume.
                btnKeyPadOk.setEnabled(false);

                // strAmount is never empty, so this mainly rejects a zero amount, which only
                // re-enables OK.
                if (strAmount.isEmpty() == false && Long.parseLong(strAmount) > 0)
                {
                    // Indeterminate and not cancelable, so the user cannot dismiss it; every path
                    // below has to dismiss it.
                    progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

                    if (AppCache.isHaveCountry())
                    {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
                        {
                            Util.log("** Amount In Indonesia **" + strAmount);
                            Util.log("** Barcode Data **" + barcodeData);

                            // Indonesian amounts are whole units with a minimum of 1000. The
                            // keypad adds only digits, so the replace leaves the string unchanged:
                            // "999" gives 999 < 1000, so an alert is shown, the dialog is
                            // dismissed, OK is re-enabled and the handler returns.
                            long indAmount = Long.parseLong(strAmount.replace(".",""));

                            if (indAmount < 1000)
                            {
                                progressDialog.dismiss();

                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.payment_ind_amount_min_value_text));
                                btnKeyPadOk.setEnabled(true);
                                return;
                            }
                        }
                        else
                        {
                            // These branches only log the cent value; the amount sent below is
                            // worked out separately for each route.
                            Util.log("** Amount In Cent **" + Util.convertRinggitToCent(strAmount));
                            Util.log("** Barcode Data **" + barcodeData);
                        }
                    }
                    else
                    {
                        Util.log("** Amount In Cent **" + Util.convertRinggitToCent(strAmount));
                        Util.log("** Barcode Data **" + barcodeData);
                    }

                    // A set paymentMethod means a cash point or cash card outlet payment.
                    if (paymentMethod != null)
                    {
                        if (AppCache.isHaveCountry())
                        {
                            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
                            {
                                // Indonesia sends strAmount unchanged, since it already holds
                                // whole units.
                                Intent intent = new Intent(MakePaymentTransactionActivity.this, MakePaymentReceiptNumberActivity.class);
                                intent.putExtra("outletId", outletId);
                                intent.putExtra("totalAmount", strAmount);
                                intent.putExtra("paymentMethod", paymentMethod);
                                intent.putExtra("merchantName", merchantName);
                                startActivity(intent);
                            }
                            else
                            {
                                // Elsewhere the digits are divided by 100 and sent as a double
                                // string: "1250" gives 12.5, sent as "12.5" with the trailing zero
                                // dropped by String.valueOf.
                                double paymentAmount = Double.parseDouble(strAmount) / 100;

                                Intent intent = new Intent(MakePaymentTransactionActivity.this, MakePaymentReceiptNumberActivity.class);
                                intent.putExtra("outletId", outletId);
                                intent.putExtra("totalAmount", String.valueOf(paymentAmount));
                                intent.putExtra("paymentMethod", paymentMethod);
                                intent.putExtra("merchantName", merchantName);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            btnKeyPadOk.setEnabled(true);
                        }
                        // Without a stored country this branch opens no screen; it dismisses the
                        // progress dialog and re-enables OK.
                        progressDialog.dismiss();
                    }
                    else
                    {
                        //MSS Pay
                        Intent intent = new Intent(MakePaymentTransactionActivity.this, MakePaymentReceiptNumberActivity.class);
                        // MSS Pay route, taken whatever the stored country is. It sends strAmount
                        // as typed, without the division by 100 of the cash route, plus mid, tid,
                        // barcodeData and the card id from the extras.
                        intent.putExtra("outletId", outletId);
                        intent.putExtra("totalAmount", strAmount);
                        intent.putExtra("paymentMethod", Constants.PAYMENT_METHOD_MSSPAY);
                        intent.putExtra("merchantName", merchantName);
                        intent.putExtra("mid", mid);
                        intent.putExtra("tid", tid);
                        intent.putExtra("barcodeData", barcodeData);
                        intent.putExtra("cardId", cardId);
                        startActivity(intent);
                        // The dialog is dismissed right after the launch; OK stays disabled until
                        // onResume.
                        progressDialog.dismiss();
                    }
                }
                else
                {
                    btnKeyPadOk.setEnabled(true);
                }
            }

        });
    }

    /**
     * Backspace drops the last digit, and an emptied string becomes "0". A digit is appended
     * unless the current value is 0, in which case it replaces the value. The result is then
     * redrawn by the renderer for the stored country.
     */
    private void btnOnScreenOnClicked(View v, String digit)
    {
        /**
         * On screen keyboard. Always pick the last 2 digit as cents
         */

        if (v.getId() == R.id.btnBackSpace)
        {
            // strAmount is never empty here, so this always drops one character; "5" becomes ""
            // and then "0".
            if (strAmount.isEmpty() == false)
            {
                strAmount = strAmount.substring(0, strAmount.length() - 1);
            }

            if (strAmount.isEmpty())
                strAmount = "0";
        }
        else
        {
            // A zero value is replaced rather than extended, so no leading zeros build up: "0"
            // then "7" gives "7", "0" then "0" stays "0", and "7" then "5" gives "75".
            if (Long.parseLong(strAmount) > 0)
            {
                digit = strAmount + digit;
            }

            // A candidate is kept only below 999999999, otherwise the key press is ignored:
            // "99999999" plus "9" is rejected, while plus "8" is accepted. This also keeps
            // Integer.parseInt in the Indonesia renderer within int range.
            if (Long.parseLong(digit) < 999999999L)
            {
                strAmount = digit;

            }
        }

        // With no stored country the cents display is used, the same as for a non-Indonesian
        // country.
        if (AppCache.isHaveCountry())
        {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
            {
                updateAmountUIForIndonesia();
            }
            else
            {
                updateAmountUI();
            }
        }
        else
        {
            updateAmountUI();
        }
    }

    private void updateAmountUI()
    {
        // A non-zero amount is shown in the entry layout as strAmount / 100 through
        // StringFormatUtil.formatNumber, so "1234" shows 12.34; zero goes to the default layout.
        // INVISIBLE keeps the hidden layout's space, so the screen does not shift.
        if (Long.parseLong(strAmount) > 0)
        {
            lblEntryAmount.setText(StringFormatUtil.formatNumber(Double.parseDouble(strAmount) / 100, true));

            layoutEntryAmount.setVisibility(View.VISIBLE);
            layoutDefaultAmount.setVisibility(View.INVISIBLE);
        }
        else
        {
            lblDefaultAmount.setText(StringFormatUtil.formatNumber(Double.parseDouble(strAmount) / 100, true));

            layoutEntryAmount.setVisibility(View.INVISIBLE);
            layoutDefaultAmount.setVisibility(View.VISIBLE);
        }
    }

    private void updateAmountUIForIndonesia()
    {
        // Indonesia shows the raw digits with no decimal part, so "15000" is shown as 15000;
        // non-zero and zero values swap layouts as in updateAmountUI.
        if (Integer.parseInt(strAmount) > 0)
        {
            lblEntryAmount.setText(strAmount);

            layoutEntryAmount.setVisibility(View.VISIBLE);
            layoutDefaultAmount.setVisibility(View.INVISIBLE);
        }
        else
        {
            lblDefaultAmount.setText(strAmount);

            layoutEntryAmount.setVisibility(View.INVISIBLE);
            layoutDefaultAmount.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the spending-check JSON (cached wallet id, mid, tid and strAmount through
     * Util.convertRinggitToCent) and hands it to callCheckSpending. It expects progressDialog to
     * be showing, since the JSONException path dismisses it and re-enables OK.
     */
    private void createSpendingCheckBody()
    {
        JSONObject jsonBody;

        try
        {
            jsonBody = new JSONObject();
            jsonBody.put("walletid", AppCache.getString("WALLET_ID_PREF"));
            jsonBody.put("mid", mid);
            jsonBody.put("amount", Util.convertRinggitToCent(strAmount));
            jsonBody.put("tid", tid);

            callCheckSpending(jsonBody.toString());

        }
        catch (JSONException e)
        {
            // failed to build json body
            e.printStackTrace();

            btnKeyPadOk.setEnabled(true);
            progressDialog.dismiss();
        }
    }

    private void callCheckSpending(String body)
    {
        // On success it goes straight to performConfirmSpending, leaving the progress dialog for
        // that step to dismiss. On failure OK is always re-enabled; the dialog is dismissed and an
        // alert is shown only while the screen is active. The alert shows error.detail when
        // non-empty, otherwise the general error message.
        AppApi.checkFasspaySpending(body, new DataHandler<SpendingCheckDTO>(SpendingCheckDTO.class)
        {
            @Override
            public void onSuccess(SpendingCheckDTO response)
            {
                performConfirmSpending();
            }

            @Override
            public void onFailure(SpendingCheckDTO error)
            {
                if (isContextActive && progressDialog != null)
                    progressDialog.dismiss();

                btnKeyPadOk.setEnabled(true);

                if (isContextActive)
                {
                    if (error != null)
                    {
                        if (error.detail != null && error.detail.length() > 0)
                        {
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), error.detail);
                        }
                        else
                        {
                            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
                        }
                    }
                    else
                    {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
                    }
                }
            }
        });
    }

    private void performConfirmSpending()
    {
        final String walletId = AppCache.getString("WALLET_ID_PREF");
        // The amount is first turned into a decimal display string (strAmount / 100 through
        // StringFormatUtil) and then passed through Util.convertRinggitToCent; the same value goes
        // into the spending detail and the submitted payload.
        final String totalPaymentAmount = Util.convertRinggitToCent(StringFormatUtil.formatNumber(Double.parseDouble(strAmount) / 100, true));
        // This local card id hides the field; it takes the first card in the cached wallet JSON
        // and stays "" when there is no wallet info, no card list or a null first card.
        String cardId = "";

        if (AppCache.isHaveWalletInfo())
        {
            SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

            if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty() && walletCardModelVO.getWalletCardList().get(0) != null)
                cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
        }

        // Create Model Obj
        SSSpendingModelVO ssSpendingModelVO = new SSSpendingModelVO();
        // The SDK model carries the wallet id, the selected card and a detail with the amount and
        // the barcode data from the extras.
        ssSpendingModelVO.setWalletId(walletId);
        SSWalletCardVO walletCardVO = new SSWalletCardVO();
        walletCardVO.setCardId(cardId);
        ssSpendingModelVO.setSelectedWalletCard(walletCardVO);

        SSSpendingDetailVO ssSpendingDetailVO = new SSSpendingDetailVO();
        ssSpendingDetailVO.setAmount(totalPaymentAmount);
        ssSpendingDetailVO.setBarcodeData(barcodeData);
        ssSpendingModelVO.setSpendingDetail(ssSpendingDetailVO);

        try
        {
            // The SDK reports back through this listener: onSubmitRequest receives a payload to
            // send and returns the server reply, and onResponseCompleted or onError end the flow.
            SSMobileWalletSdk.performConfirmSpending(MakePaymentTransactionActivity.this, ssSpendingModelVO, new SSWalletSdkSpendingListener()
            {
                @Override
                public String onSubmitRequest(String payload, String payloadUrl)
                {
                    Util.log("*** PerformConfirmSpending : onSubmitRequest :: " + payloadUrl);

                    String response = null;

                    // Forwards the SDK payload with the wallet id, mid, tid and amount. A null
                    // payload returns null to the SDK.
                    if (payload != null)
                        response = Util.callPassingPayloadSpending(payload, payloadUrl, Constants.MSS_SERVER_API_ENDPOINT_SPENDING, walletId, mid, totalPaymentAmount, tid);

                    return response;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO)
                {
                    // The response is cast to SSSpendingModelVO. The dialog is dismissed and OK
                    // re-enabled before the success screen opens; a null model opens nothing and
                    // leaves the user on this screen.
                    SSSpendingModelVO ssSpendingModel = (SSSpendingModelVO) ssResponseVO;

                    Util.log("*** PerformConfirmSpending : onResponseCompleted ***");
                    Util.log("*** SSSpendingModelVO :: " + gson.toJson(ssSpendingModel));

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    btnKeyPadOk.setEnabled(true);

                    if (ssSpendingModel != null)
                    {
                        Intent intent = new Intent(context, WalletSpendingSuccessActivity.class);
                        intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_SPENDING_INFO, gson.toJson(ssSpendingModel));
                        intent.putExtra(WalletSpendingSuccessActivity.INTENT_PARAMS_PAYMENT_METHOD, "MSSPay");

                        // Opened for a result so that its RESULT_OK closes this screen too,
                        // through onActivityResult.
                        startActivityForResult(intent, REQUEST_SHOW_SPENDING_SUCCESS_INFO);
                    }
                }

                @Override
                public void onBarcodeDataProcessed(boolean b, SSSpendingDetailVO ssSpendingDetailVO)
                {

                }

                @Override
                public void onError(final SSError ssError)
                {
                    Util.log("*** PerformConfirmSpending : onError - " + ssError.getMessage() + " | " + ssError.getCode());

                    // The dialog is dismissed only while the screen is active, but OK is
                    // re-enabled in every case.
                    if (isContextActive && progressDialog != null)
                        progressDialog.dismiss();

                    btnKeyPadOk.setEnabled(true);

                    // Application errors are handled by code, with no dialog. The CDCVM code
                    // closes the screen without calling setResult. Access denied clears the cached
                    // wallet login id and wallet info and returns RESULT_OK with the code under
                    // INTENT_PARAMS_ACCESS_DENIED_ERROR. Any other application code only leaves
                    // the screen with OK re-enabled.
                    if (ssError.getType() == SSErrorType.SSErrorTypeApplication)
                    {
                        if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAy_ERROR_CODE_CDCVM_VALIDATION_REQUIRED))
                        {
                            finish();
                        }
                        else if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                        {
                            if (AppCache.isWalletLogin())
                                AppCache.clearWalletLoginID();

                            if (AppCache.isHaveWalletInfo())
                                AppCache.clearWalletInfo();

                            // Send access denied flag to the caller
                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    else
                    {
                        // Other error types show a non-cancelable alert with the message followed
                        // by the code in parentheses; when the screen is not active the error is
                        // only logged.
                        if (isContextActive)
                        {
                            //Alert Dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.alert_dialog_info_title));
                            builder.setMessage(ssError.getMessage() + "(" + ssError.getCode() + ")");

                            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();

                                    // Pressing OK runs the same access-denied cleanup and result
                                    // when the code matches; for any other code the alert just
                                    // closes and the user stays on this screen with OK enabled.
                                    if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED))
                                    {
                                        if (AppCache.isWalletLogin())
                                            AppCache.clearWalletLoginID();

                                        if (AppCache.isHaveWalletInfo())
                                            AppCache.clearWalletInfo();

                                        // Send access denied flag to the caller
                                        Intent intent = new Intent();
                                        intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, ssError.getCode());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });

                            builder.show();
                        }
                    }
                }
            });
        }
        catch (NullArgumentException e)
        {
            // When the SDK call throws NullArgumentException, the dialog is dismissed and OK
            // re-enabled; the user sees no message and only the stack trace is printed.
            progressDialog.dismiss();
            btnKeyPadOk.setEnabled(true);

            e.printStackTrace();
        }
    }
}
