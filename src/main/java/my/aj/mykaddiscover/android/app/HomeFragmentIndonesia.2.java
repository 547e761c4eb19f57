package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Indonesian home tab. It shows the member's cash point balance and merchant rows, and
 * it acts on the results of activities started for login, QR scanning, OTP, registration and
 * profile screens.
 */
public class HomeFragmentIndonesia extends Fragment {

    protected Activity mActivity;

    //UI
    private TextView lblUsername, lblHello;
    private ImageButton userQRCode;
    private LinearLayout limitedTimeItemLayout, hotDealsItemLayout;
    private TextView lblUserAvailableCashPoint, lblCashPointAmountIndo;
    private ProgressDialog progressDialog;


    //Object
    private Gson gson;
    private ArrayList<DTO> popularMerchantList;
    private ArrayList<DTO> newestMerchantList;
    public BroadcastReceiver broadcastReceiver;

    //payment
    private int paymentType;
    private boolean isBackFromOTP;
    private MaterialCardView makePaymentByMssPayLayout;


    @Override
    public void onDestroy() {
        super.onDestroy();

        Util.log("*** Code is running onDestroy On HomeFragmentIndonesia ***");

        //Remove receiver
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 222) {

            if (resultCode == Activity.RESULT_OK) {

                if (AppCache.isLogin()) {
                    //New device ID
                    if (AppCache.getString("DEVICE_ID_PREF") == null || AppCache.getString("DEVICE_ID_PREF").length() == 0) {
                        AppCache.putString("DEVICE_ID_PREF", Util.generateID(mActivity));
                    }

                    //Get device registration for FCM
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(mActivity, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {

                            Util.log("FCM TOKEN received");

                            try {
                                //Construct json
                                JSONObject jsonObjectParam = new JSONObject();
                                jsonObjectParam.put("name", AppCache.getString("DEVICE_ID_PREF"));
                                jsonObjectParam.put("registration_id", instanceIdResult.getToken());
                                jsonObjectParam.put("type", "android");
                                jsonObjectParam.put("device_id", AppCache.getString("DEVICE_ID_PREF"));

                                // The token is sent only on first login or when it differs from
                                // the stored one; the comparison ignores case, so a token that
                                // changes only in case is not sent again.
                                if (AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF") != null && AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF").length() > 0) { //Existing FCM notification token
                                    if (!instanceIdResult.getToken().equalsIgnoreCase(AppCache.getString("FCM_NOTIFICATION_TOKEN_PREF"))) {
                                        //access api
                                        touch(jsonObjectParam.toString(), instanceIdResult.getToken());
                                    }

                                } else { //First time login

                                    //access api
                                    touch(jsonObjectParam.toString(), instanceIdResult.getToken());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } // end if

                // This runs straight away, without waiting for the token listener above to fire,
                // so the profile is redrawn even if no token ever arrives.
                updateUserProfile();
            }

        } else if (requestCode == 49374) {
            if (resultCode == Activity.RESULT_OK) {

                //retrieve scan result
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                // paymentType decides how the scanned text is read: as a merchant code, as a
                // spending code, or, for -1, as a web link.
                if (paymentType == Constants.PAYMENT_TYPE_CASH_OR_CASHPOINT) { //cash_point

                    if (scanningResult.getContents() != null && scanningResult.getContents().length() > 0) {

                        //Split the content
                        String[] codeSplits = scanningResult.getContents().split(",");

                        if (codeSplits.length > 1) {

                            if (codeSplits[0].trim().length() > 0) {

                                // Only a first part of "MSS" (any case) with a non-empty second
                                // part sends the second part alone; "MSS, " or "ABC,123" send the
                                // whole raw content instead.
                                if (codeSplits[0].trim().equalsIgnoreCase("MSS")) {

                                    if (codeSplits[1].trim().length() > 0) {

                                        //Call API
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(),
                                                    "",
                                                    getString(R.string.alert_dialog_progress_dialog_message),
                                                    true,
                                                    false);
                                        }

                                        //Get merchant info
                                        retrieveMerchantInfoViaQrcode(codeSplits[1].trim());
                                    } else {

                                        //Call API
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        } else {
                                            progressDialog = ProgressDialog.show(getActivity(),
                                                    "",
                                                    getString(R.string.alert_dialog_progress_dialog_message),
                                                    true,
                                                    false);
                                        }

                                        //Get Merchant Info
                                        retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                                    }

                                } else {

                                    //Call API
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = ProgressDialog.show(getActivity(),
                                                "",
                                                getString(R.string.alert_dialog_progress_dialog_message),
                                                true,
                                                false);
                                    }

                                    //retrieve merchant via qr code
                                    retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                                }
                            } else {

                                //Call API
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(),
                                            "",
                                            mActivity.getString(R.string.alert_dialog_progress_dialog_message),
                                            true,
                                            false);
                                }

                                //retrieve merchant via qr code
                                retrieveMerchantInfoViaQrcode(scanningResult.getContents());
                            }

                        } else {

                            try {
                                //Call API
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(),
                                            "",
                                            getString(R.string.alert_dialog_progress_dialog_message),
                                            true,
                                            false);
                                }
                                //Get merchant info
                                retrieveMerchantInfoViaQrcode(new URI(null, null, scanningResult.getContents(), null).getRawPath());

                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // The invalid-code alert is shown only when either tab holder reports its
                        // home tab as current.
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }

                } else if (paymentType == Constants.PAYMENT_TYPE_EWALLET) { //ewallet

                    if (progressDialog != null) {
                        progressDialog.show();
                    } else {
                        progressDialog = ProgressDialog.show(getActivity(),
                                "",
                                mActivity.getString(R.string.alert_dialog_progress_dialog_message),
                                true,
                                false);
                    }

                    //perform spending with the scanned code
                    performSpending(scanningResult.getContents());

                } else if (paymentType == -1) {

                    if (scanningResult.getContents() != null && scanningResult.getContents().length() > 0) {

                        if (scanningResult.getContents().startsWith("http://") || scanningResult.getContents().startsWith("https://")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(scanningResult.getContents()));
                            startActivity(browserIntent);
                        } else {

                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                            }
                        }
                    } else {

                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                        }
                    }
                }
            }

        } // end for qr code scanner
        else if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {

                //re-update user profile
                updateMemberProfile();
            }

        } //end if back with result code
        else if (requestCode == 666) {

            if (resultCode == Activity.RESULT_OK) {

                //Get extra data if any
                if (data != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                    updateUserProfile();
                }

            }
        }
        else if (requestCode == 444) {

            if (resultCode == Activity.RESULT_OK) {

                // The flag is set before the sync starts, so performSyncDataNormal already sees
                // it.
                isBackFromOTP = true;
                performSyncDataNormal();

            } else if (resultCode == 0) { //Resume the spending button
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
        else if (requestCode == 555) {

            if (resultCode == Activity.RESULT_OK) {

                //perform sync
                performSyncDataWithBackFromRegister();

            } else if (resultCode == 0) { //Resume the spending button
                makePaymentByMssPayLayout.setEnabled(true);
            }
        }
        else if (requestCode == 777) {

            if (resultCode == Activity.RESULT_OK) { //With result

                if (data != null) {

                    //Update first
                    updateUserProfile();
                }

            }
        }
        else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                Util.log("***** Update User Profile *****");
            }
        }
        else {
            // Request codes not matched above, including 101 from the merchant cards, are left to
            // the Fragment default.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //update user profile
    private void updateUserProfile() {

        // Nothing is drawn and no QR click listener is set unless the user is logged in and cached
        // member JSON is present.
        if (AppCache.isLogin() && AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
            final MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);

            if (memberProfileDTO != null) {

                //Username
                lblUsername.setText(String.format("%s!", memberProfileDTO.name));

                if (mActivity != null) {
                    lblHello.setText(getResources().getString(R.string.home_fragment_lbl_hello));
                }

                //Available balance
                try {
                    if (memberProfileDTO.cp_available != null && memberProfileDTO.cp_available.length() > 0) {

                        //get country
                        if (AppCache.isHaveCountry()) {

                            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                                // The Indonesian amount must be a whole number: "1234567" formats
                                // as "1,234,567" and is shown as "1.234.567". A value like "12.5"
                                // makes parseLong throw, and the catch below leaves both labels
                                // unchanged. The replace only yields dots where the default locale
                                // groups with commas.
                                String cashPointAmount = new DecimalFormat("#,###,###").format(Long.parseLong(memberProfileDTO.cp_available));
                                lblUserAvailableCashPoint.setText(cashPointAmount.replace(",", "."));
                                lblCashPointAmountIndo.setText(cashPointAmount.replace(",", "."));
                            } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                                // Locale.ENGLISH keeps the decimal point a dot whatever the device
                                // locale, so "12.5" shows as "12.50".
                                lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                            } else {
                                lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                            }

                        } else {
                            lblUserAvailableCashPoint.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(memberProfileDTO.cp_available)));
                        }

                    } else {
                        lblUserAvailableCashPoint.setText(getString(R.string.na_text));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                generateQrCode(memberProfileDTO.username);

            } //end if member profile dto

            // The listener is attached even when parsing gave no profile; a tap then re-enables
            // the button and opens nothing.
            userQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled before the activity starts so that a second quick tap
                    // does not open it twice.
                    userQRCode.setEnabled(false);

                    if (memberProfileDTO != null) {

                        Intent intent = new Intent(getActivity(), ShowUserQrCodeActivity.class);
                        intent.putExtra("fullname", memberProfileDTO.name);
                        intent.putExtra("username", memberProfileDTO.username);
                        startActivity(intent);

                    } else {
                        userQRCode.setEnabled(true);
                    }
                }
            });

        } //end if login
    }

    //Set newest merchant list item
    private void setNewestMerchantListItem() {

        // Old rows are cleared first, so calling this again does not append duplicates.
        limitedTimeItemLayout.removeAllViews();

        if (newestMerchantList != null && newestMerchantList.size() > 0) {

            for (int i = 0; i < newestMerchantList.size(); i++) {

                // Inflating with a null parent means the item root's layout params are not applied
                // when the row is added below.
                View v = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_limited_time, null);

                final MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) newestMerchantList.get(i);

                ImageView limitedItemIV = v.findViewById(R.id.imgLimitedItem);
                ImageView iconBrandName = v.findViewById(R.id.iconBrandName);
                TextView lblItemName = v.findViewById(R.id.lblItemName);
                TextView lblCashPointValueLimitedTime = v.findViewById(R.id.lblCashPointValueLimitedTime);
                TextView lblRewardPointValueLimitedTime = v.findViewById(R.id.lblRewardPointValueLimitedTime);
                CardView limitedTimeCardView = v.findViewById(R.id.limitedTimeCardView);

                TextView lblBrandNameSmall = v.findViewById(R.id.lblBrandNameSmall);

                //Logo
                if (merchantInfoDTO.logo > 0) {

                    iconBrandName.setVisibility(View.VISIBLE);
                    lblBrandNameSmall.setVisibility(View.GONE);

                    Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.logo).error(R.color.my_light_gray_color).into(iconBrandName);

                } else {
                    iconBrandName.setVisibility(View.GONE);
                    lblBrandNameSmall.setVisibility(View.VISIBLE);

                    //Brand name
                    lblBrandNameSmall.setText(merchantInfoDTO.name);
                }


                //Cover
                if (merchantInfoDTO.cover > 0) {
                    Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.cover).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                } else {

                    if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                        Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                    } else {
                        limitedItemIV.setImageResource(R.drawable.graygrid);
                    }

                }

                //Cashpoint percentage
                if (merchantInfoDTO.cashPointRebate > 0) {

                    // Both branches build the same text from String.valueOf, so a rebate of 5.0
                    // shows as "5.0 " and 2.5 as "2.5 ", each followed by the label, with no
                    // percent sign.
                    if (merchantInfoDTO.cashPointRebate % 1 == 0) {
                        setPointColor(String.valueOf(merchantInfoDTO.cashPointRebate) + " ", getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    } else {
                        setPointColor(String.valueOf(merchantInfoDTO.cashPointRebate * 1) + " ", getString(R.string.search_fragment_cash_point_label), lblCashPointValueLimitedTime);
                    }
                } else {
                    lblCashPointValueLimitedTime.setText(String.format("%s", getString(R.string.na_text)));
                }

                //Reward Point
                if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                    // Any literal "Reward Point" is stripped from the server text and re-added
                    // uncoloured, so "150 Reward Point" becomes a coloured "150 " followed by "
                    // Reward Point".
                    setPointColor(merchantInfoDTO.rewardPoints.replace("Reward Point", ""), " Reward Point", lblRewardPointValueLimitedTime);
                } else {
                    lblRewardPointValueLimitedTime.setText(getString(R.string.na_text));
                }

                //Item name
                lblItemName.setText(merchantInfoDTO.name);

                //Set onclick
                final int finalI = i;
                limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Disable click
                        limitedTimeCardView.setEnabled(false);

                        // The merchant is read from the list by index at tap time and handed over
                        // through AppCache.selectedMerchantInfoDTO rather than through the intent.
                        MerchantInfoDTO tmp = (MerchantInfoDTO) newestMerchantList.get(finalI);

                        //Redirect
                        Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                        AppCache.selectedMerchantInfoDTO = tmp;
                        startActivityForResult(intent, 101);
                    }
                });

                limitedTimeItemLayout.addView(v);
            }
        }

    }

    /**
     * Only the point text is painted colorPrimary; the label is appended without a span, so it
     * keeps the TextView's own colour.
     */
    private void setPointColor(String point, String pointLabel, TextView placeHolder) {

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString manySpannableString = new SpannableString(point);
        // Context.getColor(int) requires API level 23 or higher.
        manySpannableString.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.colorPrimary)), 0, point.length(), 0);
        stringBuilder.append(manySpannableString);
        stringBuilder.append(pointLabel);
        placeHolder.setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    //Set popular merchant list item
    private void setPopularMerchantListItem() {

        hotDealsItemLayout.removeAllViews();

        if (popularMerchantList != null && popularMerchantList.size() > 0) {

            for (int i = 0; i < popularMerchantList.size(); i++) {

                View v = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_limited_time, null);

                final MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) popularMerchantList.get(i);

                ImageView limitedItemIV = v.findViewById(R.id.imgLimitedItem);
                ImageView iconBrandName = v.findViewById(R.id.iconBrandName);
                TextView lblItemName = v.findViewById(R.id.lblItemName);
                TextView lblCashPointValueLimitedTime = v.findViewById(R.id.lblCashPointValueLimitedTime);
                TextView lblRewardPointValueLimitedTime = v.findViewById(R.id.lblRewardPointValueLimitedTime);
                CardView limitedTimeCardView = v.findViewById(R.id.limitedTimeCardView);

                TextView lblBrandNameSmall = v.findViewById(R.id.lblBrandNameSmall);

                //Enable button click
                limitedTimeCardView.setEnabled(true);

                //Logo
                if (merchantInfoDTO.logo > 0) {

                    iconBrandName.setVisibility(View.VISIBLE);
                    lblBrandNameSmall.setVisibility(View.GONE);

                    Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.logo).error(R.color.my_light_gray_color).into(iconBrandName);

                } else {
                    iconBrandName.setVisibility(View.GONE);
                    lblBrandNameSmall.setVisibility(View.VISIBLE);

                    //Brand name
                    lblBrandNameSmall.setText(merchantInfoDTO.name);
                }


                //Cover
                if (merchantInfoDTO.cover > 0) {
                    Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.cover).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                } else {

                    if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                        Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(limitedItemIV);
                    } else {
                        limitedItemIV.setImageResource(R.drawable.graygrid);
                    }

                }

                //Cashpoint percentage
                if (merchantInfoDTO.cashPointRebate > 0) {

                    // A whole rebate drops its decimals, so 5.0 shows as "5% " plus the label; a
                    // fractional one goes through %s, so 2.5 shows as "2.5% " plus the label.
                    if (merchantInfoDTO.cashPointRebate % 1 == 0) {
                        lblCashPointValueLimitedTime.setText(String.format(Locale.ENGLISH, "%.0f%% %s", merchantInfoDTO.cashPointRebate, getString(R.string.search_fragment_cash_point_label)));
                    } else {
                        lblCashPointValueLimitedTime.setText(String.format("%s%% %s", merchantInfoDTO.cashPointRebate * 1, getString(R.string.search_fragment_cash_point_label)));
                    }
                } else {
                    lblCashPointValueLimitedTime.setText(String.format("%s", getString(R.string.na_text)));
                }

                //Reward Point
                if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                    lblRewardPointValueLimitedTime.setText(merchantInfoDTO.rewardPoints);
                } else {
                    lblRewardPointValueLimitedTime.setText(mActivity.getString(R.string.na_text));
                }

                //Item name
                lblItemName.setText(merchantInfoDTO.name);

                //Set onclick
                final int finalI = i;
                limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Disable click
                        limitedTimeCardView.setEnabled(false);

                        MerchantInfoDTO tmp = (MerchantInfoDTO) popularMerchantList.get(finalI);

                        //Redirect
                        Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                        AppCache.selectedMerchantInfoDTO = tmp;
                        startActivityForResult(intent, 101);

                    }
                });

                hotDealsItemLayout.addView(v);
            }
        }

    }
}
