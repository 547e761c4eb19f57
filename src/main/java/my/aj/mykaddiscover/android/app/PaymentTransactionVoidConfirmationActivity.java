/*
 * Builds a screen that fetches one transaction through AppApi, fills in its amount, merchant,
 * payment method and date, and lets the user void it with a second AppApi call. onCreate must run
 * first: it finds every view, stores the id in transId and starts the detail request, so both
 * requests use the id it stored. The lifecycle methods keep isContextActive true between onStart
 * and onStop, and every network callback checks it before building an AlertDialog. The void
 * button's handler creates progressDialog and the void callbacks dismiss it, and the void button
 * stays disabled from the tap until either callback runs.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.raltalin.android.http.DataHandler;

import java.text.DecimalFormat;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Confirms voiding the single transaction named by the INTENT_PARAMS_TRANS_ID extra. It loads and
 * shows the details first, sends the void only when the void button is tapped, and returns
 * RESULT_OK to the caller after the success dialog's OK button is pressed, or at once if the void
 * succeeds while the activity is stopped.
 */
public class PaymentTransactionVoidConfirmationActivity extends AppCompatActivity {
    /**
     * Extra key the caller sets to the transaction id; onCreate reads it once.
     */
    public static final String INTENT_PARAMS_TRANS_ID = "transId";
    /**
     * Held so that anonymous listeners and callbacks can pass this activity as a Context without a
     * qualified this.
     */
    private Context context = PaymentTransactionVoidConfirmationActivity.this;
    /**
     * Starts false, is set true in onStart and onResume and false in onStop; callbacks read it to
     * decide whether a dialog may be shown.
     */
    private boolean isContextActive = false;
    private RelativeLayout transInfoLayout;
    private TextView transVoidConfirmationAmount, transVoidConfirmationMerchantName, transVoidConfirmationPaymentMethod,
            transVoidConfirmationDate;
    private Button cancelButton, voidButton;
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Stays null unless the intent carries a non-empty transId extra.
     */
    private String transId;
    /**
     * Assigned anew on each void tap and dismissed by whichever void callback runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppCache is initialised here because the detail callback later reads the saved country
        // from it.
        AppCache.init(context);
        ButterKnife.bind(this);
        Util.applyChangeLanguage(PaymentTransactionVoidConfirmationActivity.this);
        setContentView(R.layout.activity_transaction_void_confirmation);

        Window window = PaymentTransactionVoidConfirmationActivity.this.getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn for the
        // setStatusBarColor call below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(PaymentTransactionVoidConfirmationActivity.this, R.color.colorWhite));

        transInfoLayout = (RelativeLayout) findViewById(R.id.transInfoLayout);
        transVoidConfirmationAmount = (TextView) findViewById(R.id.transVoidConfirmationAmount);
        transVoidConfirmationMerchantName = (TextView) findViewById(R.id.transVoidConfirmationMerchantName);
        transVoidConfirmationPaymentMethod = (TextView) findViewById(R.id.transVoidConfirmationPaymentMethod);
        transVoidConfirmationDate = (TextView) findViewById(R.id.transVoidConfirmationDate);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        voidButton = (Button) findViewById(R.id.voidButton);
        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarVoidTransactionConfirmation);
        CustomFontTextView toolbarTitle = (CustomFontTextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.transaction_void_confirmation_activity_top_bar_title));
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        // The back icon only finishes and sets no result, so the caller receives the default
        // RESULT_CANCELED.
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        // The custom toolbar supplies its own title view and back icon, so the action bar's title
        // and up arrow are turned off.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Details stay hidden until the detail request's success callback makes them visible.
        transInfoLayout.setVisibility(View.GONE);

        // MULTIPLY tints the spinner's indeterminate drawable with the primary colour.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color),
                PorterDuff.Mode.MULTIPLY);

        // Each check guards against a missing intent, missing extras, or an absent or empty id; if
        // any check fails, transId keeps its null default.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID) != null &&
                getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID).length() > 0) {
            transId = getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before finish so that repeated taps have no effect while the activity
                // closes.
                cancelButton.setEnabled(false);
                finish();
            }
        });

        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until a void callback re-enables it, so one tap sends one void
                // request; the progress dialog is indeterminate and not cancelable, so it blocks
                // input until dismissed.
                voidButton.setEnabled(false);
                progressDialog = ProgressDialog.show(context, "",
                        getString(R.string.alert_dialog_progress_dialog_message), true, false);
                voidPaymentTransaction();
            }
        });

        // The detail request starts at once, while the void request is sent only from the void
        // button.
        retrieveSingleTransactionDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isContextActive = true;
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

    /**
     * Requests the transaction by transId and, on success, fills the four text views; on failure
     * it offers retry or close. Retry calls this method again, so every further failure can open a
     * fresh dialog.
     */
    private void retrieveSingleTransactionDetail() {
        AppApi.retrieveSingleTransactionDetails(transId, new DataHandler<TransactionDTO>(TransactionDTO.class) {
            @Override
            public void onSuccess(TransactionDTO model) {
                Util.log("*** Get Single Transaction Details Success ***");

                // A null model leaves every text view as it was, yet the layout is still shown
                // further down.
                if (model != null) {
                    if (model.outlet != null) {
                        if (model.outlet.name != null && model.outlet.name.length() > 0) {
                            transVoidConfirmationMerchantName.setText(model.outlet.name);
                        } else {
                            transVoidConfirmationMerchantName.setText(getString(R.string.na_text));
                        }
                    } else {
                        transVoidConfirmationMerchantName.setText(getString(R.string.na_text));
                    }

                    // A method that matches none of the three constants, compared
                    // case-insensitively, leaves the text view unchanged; only a null or empty
                    // method shows the N/A text.
                    if (model.payment_method != null && model.payment_method.length() > 0) {
                        if (model.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_CARD)) {
                            transVoidConfirmationPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_CC));
                        } else if (model.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {
                            transVoidConfirmationPaymentMethod.setText(getString(R.string.payment_method_value_cash_point_payment));
                        } else if (model.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {
                            transVoidConfirmationPaymentMethod.setText(getString(R.string.payment_method_value_mss_pay));
                        }
                    } else {
                        transVoidConfirmationPaymentMethod.setText(getString(R.string.na_text));
                    }

                    // The saved country decides the amount and date formats: Indonesia groups the
                    // amount and uses a +07:00 date pattern, while Malaysia, any other country and
                    // no saved country all show the raw amount with a +08:00 pattern.
                    if (AppCache.isHaveCountry()) {
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                            if (model.amount != null && model.amount.length() > 0) {
                                // Indonesian amounts use dots as thousands separators
                                final DecimalFormat formatter = new DecimalFormat("#,###,###");
                                // Any decimal part is rounded away by the pattern. For example,
                                // "1500000" is formatted as "1,500,000" and displayed as "1.500.000".
                                String formattedAmount = formatter.format(Double.parseDouble(model.amount));
                                // The amount must be numeric text, since it goes through
                                // Double.parseDouble. DecimalFormat rounds half-even, so
                                // "1500000.5" formats to "1,500,000", and every comma then becomes
                                // a dot after the label.
                                transVoidConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia),
                                        formattedAmount.replace(",", ".")));
                            } else {
                                transVoidConfirmationAmount.setText(getString(R.string.na_text));
                            }
                            if (model.created_at != null && model.created_at.length() > 0) {
                                // The input pattern carries the offset +07:00 here, against +08:00
                                // in the other branches; every branch formats the output with
                                // Constants.formatedDateTime.
                                transVoidConfirmationDate.setText(Util.getFormatedDate(model.created_at,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", Constants.formatedDateTime));
                            } else {
                                transVoidConfirmationDate.setText(getString(R.string.na_text));
                            }
                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                            if (model.amount != null && model.amount.length() > 0) {
                                // Malaysia shows the amount text unchanged: "12.50" appears as the
                                // label, a space, then "12.50".
                                transVoidConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia),
                                        model.amount));
                            } else {
                                transVoidConfirmationAmount.setText(getString(R.string.na_text));
                            }
                            if (model.created_at != null && model.created_at.length() > 0) {
                                transVoidConfirmationDate.setText(Util.getFormatedDate(model.created_at,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                            } else {
                                transVoidConfirmationDate.setText(getString(R.string.na_text));
                            }
                        } else {
                            if (model.amount != null && model.amount.length() > 0) {
                                transVoidConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia),
                                        model.amount));
                            } else {
                                transVoidConfirmationAmount.setText(getString(R.string.na_text));
                            }
                            if (model.created_at != null && model.created_at.length() > 0) {
                                transVoidConfirmationDate.setText(Util.getFormatedDate(model.created_at,
                                        "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                            } else {
                                transVoidConfirmationDate.setText(getString(R.string.na_text));
                            }
                        }
                    } else {
                        // With no saved country, the output matches the Malaysia branch.
                        if (model.amount != null && model.amount.length() > 0) {
                            transVoidConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia),
                                    model.amount));
                        } else {
                            transVoidConfirmationAmount.setText(getString(R.string.na_text));
                        }
                        if (model.created_at != null && model.created_at.length() > 0) {
                            transVoidConfirmationDate.setText(Util.getFormatedDate(model.created_at,
                                    "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                        } else {
                            transVoidConfirmationDate.setText(getString(R.string.na_text));
                        }
                    }
                }

                // Runs even for a null model, so the layout can appear with its layout-defined
                // texts.
                loadingProgressBar.setVisibility(View.GONE);
                transInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(TransactionDTO model) {
                Util.log("*** Get Single Transaction Details Failed ***");

                // Both views are hidden, so after a failure the screen stays blank until a retry
                // succeeds.
                loadingProgressBar.setVisibility(View.GONE);
                transInfoLayout.setVisibility(View.GONE);

                // If the activity is stopped, no dialog appears and no retry is made, so the
                // screen stays blank with no request pending.
                if (isContextActive) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // Not cancelable, so the user must choose retry or cancel.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                    alertDialogBuilder.setMessage(getString(R.string.alert_dialog_get_transaction_payment_detail_failed_retry_message));
                    alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_retry_text), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The progress bar is shown again before the new request
                                    // because the failure path hid it.
                                    loadingProgressBar.setVisibility(View.VISIBLE);
                                    retrieveSingleTransactionDetail();
                                    dialogInterface.dismiss();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Cancel closes without a result, just as the back icon does.
                            finish();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Sends the void for transId; each callback closes the progress dialog and re-enables the void
     * button before reporting its outcome.
     */
    private void voidPaymentTransaction() {
        AppApi.voidPaymentTransaction(transId, new DataHandler<TransactionDTO>(TransactionDTO.class) {
            @Override
            public void onSuccess(TransactionDTO model) {
                Util.log("*** Void Payment Transaction Success ***");

                progressDialog.dismiss();
                // Re-enabled here even though the success dialog below is not cancelable and its
                // only button finishes the activity.
                voidButton.setEnabled(true);

                // If the activity is stopped when the void succeeds, no dialog appears, and the
                // activity returns RESULT_OK and finishes at once.
                if (isContextActive) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                    alertDialogBuilder.setMessage(getString(R.string.alert_dialog_void_transaction_payment_success_message));
                    alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // RESULT_OK is set before finish so that the caller receives it when
                            // this activity closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(TransactionDTO model) {
                Util.log("*** Void Payment Transaction Failed ***");

                // The progress dialog is dismissed and the button below is re-enabled whether
                // or not the activity is active.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                voidButton.setEnabled(true);

                // A non-empty detail message from the response is shown in preference to the
                // generic failure text; a stopped activity shows no message at all.
                if (isContextActive) {
                    if (model.detail != null && model.detail.length() > 0) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), model.detail);
                    } else {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                getString(R.string.alert_dialog_void_transaction_payment_failed_message));
                    }
                }
            }
        });
    }
}
