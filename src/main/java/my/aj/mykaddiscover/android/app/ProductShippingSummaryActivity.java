/*
 * Shows a summary of a product redemption and, once the member confirms, sends the redemption to
 * the server. onCreate decodes the summary JSON from the launching intent and fills the product
 * and shipping labels. It also works out the total reward points as points per unit times
 * quantity, formatted by the cached country. The confirm button checks the cached member balance
 * against that total and shows either a confirmation dialog or a not-enough-points dialog. On
 * Proceed it sends the quantity and a joined shipping string through callRedeemProduct; a reply
 * with a transaction id opens RedemptionSuccessActivity, and an OK result from that screen closes
 * this one with OK too.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.model.ProductShippingSummaryDTO;
import my.aj.mykaddiscover.android.model.RedeemDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity, so besides the toolbar back icon the screen can also be closed by the
 * library's swipe gesture, set up in onCreate.
 */
public class ProductShippingSummaryActivity extends SwipeBackActivity {
        /**
         * Holds the activity itself so the anonymous click listeners and API callbacks can build
         * dialogs and intents, where a bare this would mean the listener object rather than the
         * activity.
         */
        private Context context = this;


        /**
         * Marks the screen as no longer visible; after this, isContextActive is false and the
         * click and API callbacks skip showing any dialog.
         */
        @Override
        protected void onStop() {
                super.onStop();
                isContextActive = false;
        }


        /**
         * Sets the flag back to true when the activity becomes visible again, so dialogs may be
         * shown once more.
         */
        @Override
        protected void onStart() {
                super.onStart();
                isContextActive = true;
        }

        /**
         * Also sets the flag on resume, so it is true whenever the screen is in the foreground,
         * even if onStart was not the last callback to run.
         */
        @Override
        protected void onResume() {
                super.onResume();
                isContextActive = true;
        }


        /**
         * Intent extra key under which the caller passes the redemption summary as a JSON string;
         * onCreate reads it with getStringExtra and decodes it with Gson.
         */
        public static final String INTENT_PARAMS_PRODUCT_REDEEM_SUMMARY = "productSummary";
        /**
         * Kept as a field because the confirm handler reads its displayed text back as the
         * formatted total, and the success path passes that text to the next screen.
         */
        private TextView lblTotalRewardPointValue;
        /**
         * Kept as a field so the click handler, the dialog's Cancel button and both API callbacks
         * can disable and re-enable it.
         */
        private Button btnConfirmRedeemProduct;
        private ProductShippingSummaryDTO productShippingSummaryDTO;

        /**
         * Copied from the decoded summary in onCreate; if the intent has no usable summary,
         * quantity, points per unit and product id all stay 0.
         */
        private       int quantity;
        private       int productRpPerUnit;
        private       long productId;

        /**
         * Request code for the success screen; onActivityResult matches on it and passes any other
         * code to the superclass.
         */
        private final int REQUEST_PRODUCT_REDEMPTION = 111;
        /**
         * Stored as a field because it is opened in the dialog's Proceed handler but closed later
         * in the redemption callbacks.
         */
        private ProgressDialog progressDialog;

        /**
         * True between onStart/onResume and onStop; every dialog in this class is shown only while
         * it is true, so nothing is built for a screen that has stopped.
         */
        private boolean isContextActive = false;
        /**
         * Filled only on a successful redemption, from the product info held in AppCache, so its
         * description can go to the success screen.
         */
        private ProductInfoDTO productInfoDTO;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ButterKnife.bind(ProductShippingSummaryActivity.this);

                // AppCache must be set up before the country and member lookups further down read
                // from it.
                AppCache.init(context);
                // Called before setContentView, so any language change it applies is in place
                // before the layout and its strings are inflated.
                Util.applyChangeLanguage(ProductShippingSummaryActivity.this);
                setContentView(R.layout.activity_product_shipping_summary);

                // Limits the swipe-back gesture to the left screen edge, so a swipe from that edge
                // closes the activity.
                getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
                Toolbar toolbar = findViewById(R.id.toolBarProductShippingSummary);
                AppImageView toolbarBackIcon = toolbar.findViewById(R.id.toolbarBackIcon);
                toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });

                // The toolbar layout has its own title view and back icon, so the title is set on
                // that view rather than through the action bar.
                CustomFontTextView titleTextView = toolbar.findViewById(R.id.toolbarTitle);
                titleTextView.setText(getString(R.string.alert_dialog_redeem_product_title));

                setSupportActionBar(toolbar);

                if (getSupportActionBar() != null) {
                        // The built-in up arrow and title are turned off so they don't show next
                        // to the toolbar's own back icon and title view.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                }

                // make status bar white
                Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

                // These views are looked up as locals, except the total label and the button,
                // which the click handler and callbacks need later as fields.
                ImageView imgProductImageSummary = findViewById(R.id.imgProductImageSummary);
                TextView lblProductName = findViewById(R.id.lblProductName);
                TextView lblRewardPointValueSummary = findViewById(R.id.lblRewardPointValueSummary);
                TextView lblProductQuantityValueSummary = findViewById(R.id.lblProductQuantityValueSummary);
                TextView lblShippingName = findViewById(R.id.lblShippingName);
                TextView lblShippingPhoneNumber = findViewById(R.id.lblShippingPhoneNumber);
                TextView lblShippingAddress = findViewById(R.id.lblShippingAddress);
                lblTotalRewardPointValue = findViewById(R.id.lblTotalRewardPointValue);
                btnConfirmRedeemProduct = findViewById(R.id.btnConfirmRedeemProduct);

                // The labels are filled only when the extra is present and not empty; otherwise
                // the views keep their layout text and the numeric fields stay 0.
                if (getIntent() != null && getIntent().getExtras() != null) {
                        if (getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_REDEEM_SUMMARY) != null && getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_REDEEM_SUMMARY).length() > 0) {
                                // Gson maps the JSON keys onto ProductShippingSummaryDTO fields;
                                // productImageURL, productName and the shipping values are read
                                // from the DTO again later in the success callback.
                                productShippingSummaryDTO = new Gson().fromJson(getIntent().getStringExtra(INTENT_PARAMS_PRODUCT_REDEEM_SUMMARY), ProductShippingSummaryDTO.class);
                                // Picasso shows the gray grid drawable while the image loads and a
                                // translucent black color if loading fails.
                                Picasso.get().load(productShippingSummaryDTO.productImageURL).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgProductImageSummary);
                                quantity = productShippingSummaryDTO.quantity;
                                productRpPerUnit = productShippingSummaryDTO.rpPerUnit;
                                productId = productShippingSummaryDTO.productId;
                                // Formatted with Locale.ENGLISH so the quantity always uses ASCII
                                // digits, whatever the device language.
                                lblProductQuantityValueSummary.setText(String.format(Locale.ENGLISH, "%d", productShippingSummaryDTO.quantity));
                                // Each text field is copied only when non-empty, so a blank value
                                // leaves the layout's text in place; that label text is later
                                // joined into the address sent to the server.
                                if (productShippingSummaryDTO.productName != null && productShippingSummaryDTO.productName.length() > 0) {
                                        lblProductName.setText(productShippingSummaryDTO.productName);
                                }
                                if (productShippingSummaryDTO.shippingName != null && productShippingSummaryDTO.shippingName.length() > 0) {
                                        lblShippingName.setText(productShippingSummaryDTO.shippingName);
                                }
                                if (productShippingSummaryDTO.shippingContactNumber != null && productShippingSummaryDTO.shippingContactNumber.length() > 0) {
                                        lblShippingPhoneNumber.setText(productShippingSummaryDTO.shippingContactNumber);
                                }
                                if (productShippingSummaryDTO.shippingAddress != null && productShippingSummaryDTO.shippingAddress.length() > 0) {
                                        lblShippingAddress.setText(productShippingSummaryDTO.shippingAddress);
                                }

                                // Chooses how points are shown; only the Indonesia branch differs,
                                // because it swaps the comma grouping separator for a dot.
                                if (AppCache.isHaveCountry()) {
                                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                                // Grouping in threes with the default locale's
                                                // symbols; for 1200 points and quantity 3, an
                                                // English default locale gives "1,200" and "3,600",
                                                // which the replace below turns into "1.200" and
                                                // "3.600".
                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                final String rpRate = formatter.format(productShippingSummaryDTO.rpPerUnit);
                                                // The total is computed in int arithmetic as points
                                                // per unit times quantity before formatting.
                                                final String totalRp = formatter.format(productShippingSummaryDTO.rpPerUnit * productShippingSummaryDTO.quantity);

                                                lblRewardPointValueSummary.setText(rpRate.replace(",", "."));
                                                lblTotalRewardPointValue.setText(totalRp.replace(",", "."));
                                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                final String rpRate = formatter.format(productShippingSummaryDTO.rpPerUnit);
                                                final String totalRp = formatter.format(productShippingSummaryDTO.rpPerUnit * productShippingSummaryDTO.quantity);

                                                // Same grouping as above with the comma kept, so the
                                                // example reads "1,200" per unit and "3,600" in
                                                // total.
                                                lblRewardPointValueSummary.setText(String.format(Locale.ENGLISH, "%s", rpRate));
                                                lblTotalRewardPointValue.setText(String.format(Locale.ENGLISH, "%s", totalRp));
                                        } else {
                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                final String rpRate = formatter.format(productShippingSummaryDTO.rpPerUnit);
                                                final String totalRp = formatter.format(productShippingSummaryDTO.rpPerUnit * productShippingSummaryDTO.quantity);

                                                lblRewardPointValueSummary.setText(String.format(Locale.ENGLISH, "%s", rpRate));
                                                lblTotalRewardPointValue.setText(String.format(Locale.ENGLISH, "%s", totalRp));
                                        }
                                } else {
                                        // With no cached country, the values are printed as plain
                                        // digits with no grouping, for example "1200" and "3600".
                                        lblRewardPointValueSummary.setText(String.format(Locale.ENGLISH, "%d", productShippingSummaryDTO.rpPerUnit));
                                        lblTotalRewardPointValue.setText(String.format(Locale.ENGLISH, "%d", productShippingSummaryDTO.rpPerUnit * productShippingSummaryDTO.quantity));
                                }
                        }
                }

                btnConfirmRedeemProduct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                // Disabled at once so a second tap can't start another redemption;
                                // Cancel and both API callbacks turn it back on.
                                btnConfirmRedeemProduct.setEnabled(false);

                                // Starts at 0, so if no member profile JSON is cached, or it
                                // decodes to null, any product with a positive cost fails the
                                // balance check.
                                int memberBalance = 0;
                                if (AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
                                        MemberProfileDTO memberProfileDTO = new Gson().fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
                                        if (memberProfileDTO != null) {
                                                memberBalance = memberProfileDTO.rp_balance;
                                        }
                                }
                                // Goes ahead only if the balance covers the full cost; for example
                                // a balance of 5000 against 1200 × 3 = 3600 leaves 1400 and
                                // passes, while a balance of 3000 shows the not-enough-points
                                // message.
                                if ((memberBalance - (productRpPerUnit * quantity)) >= 0) {
                                        // Confirmation dialog
                                        String alert_messaage = "";
                                        // get the member's currrent balance
                                        if (AppCache.isHaveCountry()) {
                                                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {

                                                        DecimalFormat format = new DecimalFormat("#,###,###");
                                                        // The total is read back from the label, so the
                                                        // dialog shows exactly the text on screen, already
                                                        // in the country's format.
                                                        String totalRewardPointText = lblTotalRewardPointValue.getText().toString();
                                                        String memberrBal = format.format(memberBalance);
                                                        String remainingBalance = format.format(memberBalance - (productRpPerUnit * quantity));
                                                        // The balance and remaining amount are formatted
                                                        // here and given dots like the on-screen total; with
                                                        // the example numbers the message gets "5.000",
                                                        // "3.600" and "1.400".
                                                        alert_messaage = getString(R.string.alert_dialog_redemption_message, memberrBal.replace(",", "."), totalRewardPointText, remainingBalance.replace(",", "."));
                                                } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {

                                                        DecimalFormat format = new DecimalFormat("#,###,###");
                                                        String totalRewardPointText = lblTotalRewardPointValue.getText().toString();
                                                        String memberrBal = format.format(memberBalance);
                                                        String remainingBalance = format.format(memberBalance - (productRpPerUnit * quantity));
                                                        // The Malaysia branch and the default branch both
                                                        // keep comma grouping, giving "5,000", "3,600" and
                                                        // "1,400" for the same example.
                                                        alert_messaage = getString(R.string.alert_dialog_redemption_message, memberrBal + "", totalRewardPointText, remainingBalance + "");
                                                } else {

                                                        DecimalFormat format = new DecimalFormat("#,###,###");
                                                        String totalRewardPointText = lblTotalRewardPointValue.getText().toString();
                                                        String memberrBal = format.format(memberBalance);
                                                        String remainingBalance = format.format(memberBalance - (productRpPerUnit * quantity));
                                                        alert_messaage = getString(R.string.alert_dialog_redemption_message, memberrBal + "", totalRewardPointText, remainingBalance + "");
                                                }
                                        } else {

                                                DecimalFormat format = new DecimalFormat("#,###,###");
                                                String totalRewardPointText = lblTotalRewardPointValue.getText().toString();
                                                String memberrBal = format.format(memberBalance);
                                                String remainingBalance = format.format(memberBalance - (productRpPerUnit * quantity));
                                                // With no cached country the balance figures are
                                                // still grouped here, while the total text comes
                                                // from the label, which in this case was printed
                                                // with no grouping.
                                                alert_messaage = getString(R.string.alert_dialog_redemption_message, memberrBal + "", totalRewardPointText, remainingBalance + "");
                                        }

                                        // The confirmation is built only while the screen is
                                        // visible; otherwise no dialog appears.
                                        if (isContextActive) {
                                                // show confirmation dialog
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                                alertDialogBuilder.setTitle(getString(R.string.alert_dialog_redeem_product_title));
                                                // Not cancelable, so only Proceed or Cancel can
                                                // close it, and each of those handles the button
                                                // state.
                                                alertDialogBuilder.setCancelable(false);
                                                alertDialogBuilder.setMessage(alert_messaage);
                                                alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_proceed_text), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                // Opened before the request is built; it can't be
                                                                // dismissed by the user and stays up until one of
                                                                // the redemption callbacks closes it.
                                                                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                                                dialog.dismiss();
                                                                String productShippingSummary = "";
                                                                try {
                                                                        // The shipping details are sent as one string joined
                                                                        // by comma and space, in the order name, phone,
                                                                        // address, taken from the label text.
                                                                        productShippingSummary = lblShippingName.getText().toString() + ", " + lblShippingPhoneNumber.getText().toString() + ", " + lblShippingAddress.getText().toString();
                                                                        JSONObject jsonObject = new JSONObject();
                                                                        // The request body looks like
                                                                        // {"quantity":3,"address":"name, phone, address"};
                                                                        // the product id is not in the body but is passed to
                                                                        // the API call on its own.
                                                                        jsonObject.put("quantity", quantity);
                                                                        jsonObject.put("address", productShippingSummary);
                                                                        Util.log("*********nProfuct ID : " + productId);
                                                                        Util.log("********* Product Summary : " + jsonObject.toString());

                                                                        callRedeemProduct(jsonObject.toString());

                                                                } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                }
                                                        }
                                                });
                                                // Cancelling sends no request, so the button is
                                                // enabled again for another try.
                                                alertDialogBuilder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                                btnConfirmRedeemProduct.setEnabled(true);
                                                                dialog.dismiss();
                                                        }
                                                });

                                                alertDialogBuilder.show();
                                        }
                                } else {
                                        // insufficient RP balance
                                        if (isContextActive) {
                                                // Every country branch shows the same message built
                                                // from the on-screen total text, so only the wording
                                                // of the string resource differs between users.
                                                if (AppCache.isHaveCountry()) {
                                                        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_not_enough_point_message, lblTotalRewardPointValue.getText().toString()));
                                                        } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_not_enough_point_message, lblTotalRewardPointValue.getText().toString()));
                                                        } else {
                                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_not_enough_point_message, lblTotalRewardPointValue.getText().toString()));
                                                        }
                                                } else {
                                                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_not_enough_point_message, lblTotalRewardPointValue.getText().toString()));
                                                }
                                        }
                                }

                        }
                });
        }

        /**
         * Only the success screen's request code is handled here; any other code is passed on to
         * the superclass.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                switch (requestCode) {
                        case REQUEST_PRODUCT_REDEMPTION:
                                // When the success screen reports OK, this screen passes OK back
                                // to its own caller and closes, so the user does not come back to
                                // a summary that has already been redeemed.
                                if (resultCode == Activity.RESULT_OK) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                }
                                break;
                        default:
                                super.onActivityResult(requestCode, resultCode, data);
                }
        }

        /**
         * Runs from the confirmation dialog's Proceed button after the progress dialog is already
         * showing; the body it gets is the quantity and address JSON built there.
         */
        private void callRedeemProduct(String productDetailInfo) {
                // Sends the redemption for productId with the JSON body. The progress dialog is
                // closed in both callbacks.
                AppApi.redeemProduct(productId, productDetailInfo, new DataHandler<RedeemDTO>(RedeemDTO.class) {
                        @Override
                        public void onSuccess(RedeemDTO redeemDTO) {
                                // The isShowing check means a dialog that was already closed is
                                // not dismissed a second time.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                }
                                // Enabled before the response is checked, so the button can be
                                // used again whether or not the success screen opens.
                                btnConfirmRedeemProduct.setEnabled(true);
                                // A null response body is treated as a failed redemption and gets
                                // the generic failure message, shown only while the screen is
                                // visible.
                                if (redeemDTO != null) {

                                        // Only a non-empty transaction id counts as success; a
                                        // response without one just closes the progress dialog and
                                        // re-enables the button.
                                        if (redeemDTO.txid != null && redeemDTO.txid.length() > 0) {
                                                Intent i = new Intent(context, RedemptionSuccessActivity.class);
                                                i.putExtra("productImageURL", productShippingSummaryDTO.productImageURL);
                                                i.putExtra("productName", productShippingSummaryDTO.productName);
                                                // Passes the total exactly as formatted on this
                                                // screen, so the success screen shows the same
                                                // figure the user confirmed.
                                                i.putExtra("productRedeemedRewardPoints", lblTotalRewardPointValue.getText().toString());
                                                // The description is added only when AppCache still
                                                // holds the selected product; otherwise the success
                                                // screen gets no description extra.
                                                if (AppCache.selectedProductInfoDTO != null) {
                                                        productInfoDTO = AppCache.selectedProductInfoDTO;
                                                        i.putExtra("productDescription", productInfoDTO.description);
                                                }
                                                // Started for a result so that onActivityResult can
                                                // close this screen too once the success screen
                                                // returns OK.
                                                startActivityForResult(i, REQUEST_PRODUCT_REDEMPTION);
                                        }
                                } else {
                                        if (isContextActive) {
                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_failed_message));
                                        }
                                }
                        }

                        @Override
                        public void onFailure(RedeemDTO redeemDTO) {
                                // Closes the progress dialog and re-enables the button in the same
                                // way as the success path, before any message is shown.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                }
                                btnConfirmRedeemProduct.setEnabled(true);
                                if (isContextActive) {
                                        Log.d("onFailure", "callRedeemProduct");
                                        // The message is chosen in order: the server's detail
                                        // text, then its error_messages text, and the generic
                                        // failure string when both are empty.
                                        if (redeemDTO.detail != null && redeemDTO.detail.length() > 0) {
                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), redeemDTO.detail);
                                        } else if (redeemDTO.error_messages != null && redeemDTO.error_messages.length() > 0) {
                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), redeemDTO.error_messages);
                                        } else {
                                                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_redemption_failed_message));
                                        }
                                }
                        }
                });
        }
}
