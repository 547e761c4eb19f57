/*
 * Shows the details of one payment transaction, whose id arrives as an intent extra, and lets the
 * user accept or cancel it. onCreate wires the views and listeners, then calls
 * retrieveSingleTransactionDetails. Its success callback fills the text views and reveals the info
 * layout; its failure callback offers retry or close. Accept shows a blocking progress dialog and
 * calls acceptPaymentTransaction. After the OK on its success dialog, Indonesia finishes at once,
 * and every other case calls checkIsGameEligible, which either starts a game for a result or
 * finishes with RESULT_OK. The progressDialog field is shared by the accept and eligibility
 * callbacks, and each new dialog replaces it.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import my.aj.mykaddiscover.android.component.GameDTO;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class PaymentTransactionConfirmationActivity extends AppCompatActivity
{
    /**
     * Extra key that callers use to pass the transaction id; it is public static but not final, so
     * other code can reassign it.
     */
    public static String INTENT_PARAMS_TRANS_ID = "transId";
    /**
     * Holds the activity itself, so anonymous listeners and callbacks can build dialogs and call
     * AppCache without writing the outer-class qualifier.
     */
    private Context context = this;
    private TextView transConfirmationAmount, transConfirmationMerchantName, transConfirmationPaymentMethod, transConfirmationDate;
    private Button cancelButton, acceptButton;
    private ContentLoadingProgressBar loadingProgressBar;
    private RelativeLayout transInfoLayout;
    private ProgressDialog progressDialog;
    /**
     * Stays null when the extra is missing or empty, and in that case both the fetch and the
     * accept calls receive null.
     */
    private String transId;
    /**
     * Request code that ties the startActivityForResult call in checkIsGameEligible to the branch
     * in onActivityResult.
     */
    private final int REQUEST_PLAY_GAME = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        // The cache is initialised here, before the language change and before any callback reads
        // COUNTRY_PREF from it.
        AppCache.init(context);
        Util.applyChangeLanguage(this); // Change language config

        // The content view must be set before the findViewById lookups below, or they would return
        // null.
        setContentView(R.layout.activity_transaction_confirmation);

        // Change status bar color
        Window window = getWindow();
        // The status bar colour only takes effect when the translucent flag is cleared and the
        // system-bar-background flag is set, so these two calls must come before
        // setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(PaymentTransactionConfirmationActivity.this, R.color.colorWhite));

        // Set toolbar, toolbar title & back icon click listener (custom)
        Toolbar toolbarTransactionConfirmation = (Toolbar)findViewById(R.id.toolbarTransactionConfirmation);
        // The title and back icon are looked up inside the toolbar view rather than the whole
        // layout.
        CustomFontTextView toolbarTitle = (CustomFontTextView)toolbarTransactionConfirmation.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView)toolbarTransactionConfirmation.findViewById(R.id.toolbarBackIcon);

        toolbarTitle.setText(getString(R.string.transaction_confirmation_activity_top_bar_title));

        toolbarBackIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
        // End for Toolbar

        setSupportActionBar(toolbarTransactionConfirmation);

        // The default title and up arrow are turned off so only the custom toolbar title and back
        // icon are shown.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // End Toolbar

        // Initiate Layout elements
        transConfirmationAmount = (TextView)findViewById(R.id.transConfirmationAmount);
        transConfirmationMerchantName = (TextView)findViewById(R.id.transConfirmationMerchantName);
        transConfirmationPaymentMethod = (TextView)findViewById(R.id.transConfirmationPaymentMethod);
        transConfirmationDate = (TextView)findViewById(R.id.transConfirmationDate);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        acceptButton = (Button)findViewById(R.id.acceptButton);
        loadingProgressBar = (ContentLoadingProgressBar)findViewById(R.id.loadingProgressBar);
        transInfoLayout = (RelativeLayout)findViewById(R.id.transInfoLayout);

        // Initial view states
        transInfoLayout.setVisibility(View.GONE);

        // Tints the indeterminate spinner drawable with the primary colour; the spinner stays
        // visible while the info layout is hidden, until the fetch finishes.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        // Get the params
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // Only a non-null, non-empty extra is accepted; otherwise transId keeps its null
            // default.
            if (getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID) != null &&
                    getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID).length() > 0)
            {
                transId = getIntent().getStringExtra(INTENT_PARAMS_TRANS_ID);
            }
        }
        // End getting params

        // Set OnListener (on clicked)
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Disabling the button keeps a second tap from running before the activity closes.
                cancelButton.setEnabled(false); // Disable the button
                finish();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The accept button stays disabled until an accept callback turns it back on, so
                // repeated taps cannot send duplicate accept requests.
                acceptButton.setEnabled(false); // Disable the button
                // The arguments are an empty title, the message, indeterminate true and cancelable
                // false, so the user cannot dismiss the dialog while the request runs.
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                acceptPaymentTransaction();
            }
        });
        // End setting OnListener

        // Start to retrieve
        retrieveSingleTransactionDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the game's result is handled here; a game that ends with any code other than
        // RESULT_OK leaves this screen open.
        if (requestCode == REQUEST_PLAY_GAME)
        {
            if (resultCode == RESULT_OK)
            {
                // Passes success on to whoever started this activity, then closes it.
                setResult(RESULT_OK);
                finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void retrieveSingleTransactionDetails()
    {
        // Asynchronous fetch of one transaction; the anonymous DataHandler's callbacks update the
        // views when the response arrives.
        AppApi.retrieveSingleTransactionDetails(transId, new DataHandler<TransactionDTO>(TransactionDTO.class)
        {
            @Override
            public void onSuccess(TransactionDTO response)
            {
                Util.log("*** Get Single Transaction Details Success ***");

                // A null response skips all field filling, yet the layout is still revealed at the
                // end of this method.
                if (response != null)
                {
                    // A missing outlet and an empty outlet name both fall back to the
                    // not-available text.
                    if (response.outlet != null)
                    {
                        if (response.outlet.name != null && response.outlet.name.length() > 0)
                        {
                            transConfirmationMerchantName.setText(response.outlet.name);
                        }
                        else
                        {
                            transConfirmationMerchantName.setText(getString(R.string.na_text));
                        }
                    }
                    else
                    {
                        transConfirmationMerchantName.setText(getString(R.string.na_text));
                    }

                    // The match ignores case; a non-empty value that matches none of the three
                    // constants leaves the payment method text as the layout set it.
                    if (response.payment_method != null && response.payment_method.length() > 0)
                    {
                        if (response.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_CARD))
                        {
                            transConfirmationPaymentMethod.setText(getString(R.string.payment_result_activity_payment_method_CC));
                        }
                        else if (response.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT))
                        {
                            transConfirmationPaymentMethod.setText(getString(R.string.payment_method_value_cash_point_payment));
                        }
                        else if (response.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY))
                        {
                            transConfirmationPaymentMethod.setText(getString(R.string.payment_method_value_mss_pay));
                        }
                    }
                    else
                    {
                        transConfirmationPaymentMethod.setText(getString(R.string.na_text));
                    }

                    // Get Country Code for set the amount (Indonesia: no including decimal, number format use . instead of ,)
                    if (AppCache.isHaveCountry())
                    {
                        // Indonesia shows the amount as a whole number with "." grouping.
                        // "1234567" becomes "1,234,567" and then "1.234.567"; a value such as
                        // "12.50" is rounded to a whole number.
                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
                        {
                            // Only Indonesia reformats the amount; other branches show the raw
                            // string.
                            if (response.amount != null && response.amount.length() > 0)
                            {
                                // Change the formatting
                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                // The amount is parsed as a double, so a non-numeric string such
                                // as "abc" makes parseDouble throw NumberFormatException inside
                                // this callback.
                                String amount = formatter.format(Double.parseDouble(response.amount));

                                // The formatted number is prefixed with the currency string,
                                // separated by a single space.
                                transConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), amount.replace(",", ".")));
                            }
                            else
                            {
                                transConfirmationAmount.setText(getString(R.string.na_text));
                            }

                            // Convert the time to the UTC + 7 (Indonesia)
                            if (response.created_at != null && response.created_at.length() > 0)
                            {
                                // created_at is passed with an input pattern ending in the fixed
                                // +07:00 offset and formatted into Constants.formatedDateTime by
                                // Util.getFormatedDate.
                                transConfirmationDate.setText(Util.getFormatedDate(response.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", Constants.formatedDateTime));
                            }
                            else
                            {
                                transConfirmationDate.setText(getString(R.string.na_text));
                            }
                        }
                        else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
                        {
                            if (response.amount != null && response.amount.length() > 0)
                            {
                                // Malaysia shows the amount exactly as the server returned it,
                                // without grouping or rounding.
                                transConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), response.amount));
                            }
                            else
                            {
                                transConfirmationAmount.setText(getString(R.string.na_text));
                            }

                            // Convert the time to the UTC + 8 (Malaysia)
                            if (response.created_at != null && response.created_at.length() > 0)
                            {
                                // Same date handling as Indonesia, but the input pattern ends in
                                // +08:00.
                                transConfirmationDate.setText(Util.getFormatedDate(response.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                            }
                            else
                            {
                                transConfirmationDate.setText(getString(R.string.na_text));
                            }
                        }
                        else
                        {
                            // An unknown country code gets the same amount and +08:00 date
                            // handling as Malaysia.
                            if (response.amount != null && response.amount.length() > 0)
                            {
                                transConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), response.amount));
                            }
                            else
                            {
                                transConfirmationAmount.setText(getString(R.string.na_text));
                            }

                            // Convert the time to the UTC + 8 (Default)
                            if (response.created_at != null && response.created_at.length() > 0)
                            {
                                transConfirmationDate.setText(Util.getFormatedDate(response.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                            }
                            else
                            {
                                transConfirmationDate.setText(getString(R.string.na_text));
                            }
                        }
                    }
                    else
                    {
                        // When no country is cached, the same default as Malaysia applies.
                        if (response.amount != null && response.amount.length() > 0)
                        {
                            transConfirmationAmount.setText(String.format("%s %s", getString(R.string.ringgit_malaysia), response.amount));
                        }
                        else
                        {
                            transConfirmationAmount.setText(getString(R.string.na_text));
                        }

                        // Convert the time to the UTC + 8 (Default)
                        if (response.created_at != null && response.created_at.length() > 0)
                        {
                            transConfirmationDate.setText(Util.getFormatedDate(response.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                        }
                        else
                        {
                            transConfirmationDate.setText(getString(R.string.na_text));
                        }
                    }
                    // End Getting Country Code for set the amount
                }

                // Runs for a null response too, so the layout can appear with its default texts.
                loadingProgressBar.setVisibility(View.GONE);
                transInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(TransactionDTO response)
            {
                Util.log("*** Get Single Transaction Details Failed ***");

                // Both views are hidden while the dialog is up, so the screen is empty behind it.
                loadingProgressBar.setVisibility(View.GONE);
                transInfoLayout.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Non-cancelable, so the user must choose retry or cancel.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_get_transaction_payment_detail_failed_retry_message));
                builder.setPositiveButton(getString(R.string.alert_dialog_retry_text), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry shows the spinner again and repeats the fetch; the info layout
                        // stays hidden until a later success reveals it.
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        retrieveSingleTransactionDetails();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Cancelling closes without setting a result, so the caller sees
                        // RESULT_CANCELED.
                        finish();
                    }
                });

                builder.show();
            }
        });
    }

    private void acceptPaymentTransaction()
    {
        // Sends the accept request for transId; both callbacks dismiss the progress dialog shown
        // in the accept listener.
        AppApi.acceptPaymentTransaction(transId, new DataHandler<TransactionDTO>(TransactionDTO.class)
        {
            @Override
            public void onSuccess(TransactionDTO response)
            {
                Util.log("*** Accept Payment Transaction Success ***");

                // Dismisses the dialog created when accept was tapped.
                progressDialog.dismiss();
                // Re-enabled so the screen is usable again if it stays open after the dialog.
                acceptButton.setEnabled(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Non-cancelable, so the flow only continues through the OK button.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_accept_transaction_payment_success_message));
                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // Get Country Code for checking the is eligible (Indonesia: is eligible = false)
                        if (AppCache.isHaveCountry())
                        {
                            // Indonesia skips the game eligibility check and reports success
                            // straight away.
                            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
                            {
                                // Indonesia no game, auto success
                                setResult(RESULT_OK);
                                // RESULT_OK is set before finish so the caller receives it.
                                finish();
                            }
                            else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
                            {
                                // A new progress dialog replaces the field; the
                                // checkIsGameEligible callbacks dismiss it.
                                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                checkIsGameEligible();
                            }
                            else
                            {
                                // Any other country code takes the same eligibility path as
                                // Malaysia.
                                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                checkIsGameEligible();
                            }
                        }
                        else
                        {
                            // With no cached country, the eligibility check also runs.
                            progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            checkIsGameEligible();
                        }
                        // End of checking the is eligible from AppCache
                    }
                });
                builder.show();
            }

            @Override
            public void onFailure(TransactionDTO response)
            {
                Util.log("*** Accept Payment Transaction Failed ***");

                progressDialog.dismiss();
                acceptButton.setEnabled(true);

                // A non-empty detail message from the server is shown in place of the generic
                // failure text.
                if (response.detail != null && response.detail.length() > 0)
                {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), response.detail);
                }
                else
                {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_accept_transaction_payment_failed_message));
                }
            }
        });
    }

    private void checkIsGameEligible()
    {
        // The eligibility request carries no transaction id, only the handler.
        AppApi.isGameEligible(new DataHandler<GameDTO>(GameDTO.class)
        {
            @Override
            public void onSuccess(GameDTO response)
            {
                // Guarded because the dialog field may not have been assigned.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }


                // If games is eligible, direct to play game
                if (response != null && response.games_eligible > 0)
                {
                    // The game runs for a result; onActivityResult handles its RESULT_OK under
                    // REQUEST_PLAY_GAME.
                    Intent gameIntent = new Intent(context, GameRevampActivity.class);
                    startActivityForResult(gameIntent, REQUEST_PLAY_GAME);
                }
                else
                {
                    // A null response or a games_eligible count of zero or less ends the flow as a
                    // success without a game.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(GameDTO response)
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                // Failure of the eligibility check still returns RESULT_OK, since the payment was
                // already accepted before this call.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
