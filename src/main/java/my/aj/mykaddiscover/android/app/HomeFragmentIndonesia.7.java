package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.exception.SSErrorType;
import my.com.elnefen.SSMobileWalletSDK.SSMobileWalletSdk;
import my.com.elnefen.SSMobileWalletSDK.common.NullArgumentException;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkCdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSpendingListener;
import my.com.elnefen.SSMobileWalletSDK.sdkListener.SSWalletSdkSyncDataListener;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSCdcvmVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSSpendingDetailVO;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSOtpModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSResponseVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSSpendingModelVO;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

/**
 * A simple {@link Fragment} subclass.
 */

public class HomeFragmentIndonesia extends Fragment {
    
    private TextView lblOnlineStore;

    private LinearLayout onlineStoreItemLayout;

    private TextView linkedButtonViewAllOnlineStore;

    private ProgressDialog progressDialog;

    private ArrayList<DTO> merchantOnlineStoreList;

    protected Activity mActivity;

    private HorizontalScrollView onlineStoresHorizontalScrollView;

    private String cardId;

    private Gson gson;

/********************************************************************************************************************************/
// * PRIVATE METHOD
/********************************************************************************************************************************/

    //Perform Spending Method
    private void performSpending(final String barcodeData) {

        Util.log("******** Card Id : " + cardId);
        final String walletId = AppCache.getString("WALLET_ID_PREF");

        final SSSpendingModelVO spendingModelVo = new SSSpendingModelVO();
        spendingModelVo.setWalletId(walletId);

        SSWalletCardVO walletCardVo = new SSWalletCardVO();
        walletCardVo.setCardId(cardId);
        spendingModelVo.setSelectedWalletCard(walletCardVo);

        SSSpendingDetailVO spendingDetailVo = new SSSpendingDetailVO();
        spendingDetailVo.setBarcodeData(barcodeData);
        spendingModelVo.setSpendingDetail(spendingDetailVo);

        try {

            SSMobileWalletSdk.performSpending(mActivity, spendingModelVo, new SSWalletSdkSpendingListener() {

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                }

                @Override
                public void onBarcodeDataProcessed(boolean amountRequired, SSSpendingDetailVO spendingVo) {

                    //Process the SDK response for barcode ...
                    Util.log("*** PerformSpending : onBarcodeDataProcessed ***");
                    Util.log("*** SSSpendingDetailVO :: " + gson.toJson(spendingVo));
                    Util.log("*** PerformSpending : amountRequired :: " + amountRequired);
                    if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                        progressDialog.dismiss();
                    if(amountRequired) {
                        //Provide the SDK response to your own activity
                        Intent i = new Intent(getActivity(), MakePaymentTransactionActivity.class);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_MERCHANT_INFO, gson.toJson(spendingVo));
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_BARCODE_DATA, barcodeData);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_PAYMENT_TYPE, Constants.PAYMENT_TYPE_MSS_PAY);
                        i.putExtra(MakePaymentTransactionActivity.INTENT_PARAMS_WALLET_CARD_ID, cardId);
                        startActivityForResult(i, 666);
                    } else {
                        //Prompt error message that QR code is invalid
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_invalid_qrcode_error_message));
                    }
                }

                @Override
                public String onSubmitRequest(String encryptData, String urlEndpoint) {

                    Util.log("*** PerformSpending : onSubmitRequest :: " + urlEndpoint);
                    String response = null;
                    if(encryptData != null) {
                        //Function here to follow your post payload and return response
                        response = Util.callPassingPayloadSpending(encryptData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SPENDING, walletId, "", "", "");
                    }

                    //Finally post response back to SDK to continue the process
                    return response;
                }

                @Override
                public void onError(SSError error) {

                    Util.log("*** PerformSpending : onError - " + error.getMessage() + " | " + error.getCode());
                    if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                        progressDialog.dismiss();

                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();

                        }
                    } else {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {

                            if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_INVALID_QRCODE)) {
                                AlertDialog.Builder invalidQrAlertDialogBuilder = new AlertDialog.Builder(mActivity);
                                invalidQrAlertDialogBuilder.setCancelable(false);
                                invalidQrAlertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                                invalidQrAlertDialogBuilder.setMessage(getString(R.string.alert_dialog_mss_pay_merchant_qrcode_not_valid_message));
                                invalidQrAlertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                invalidQrAlertDialogBuilder.show();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

                                alertDialogBuilder.setCancelable(false);

                                alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));

                                alertDialogBuilder.setMessage(error.getMessage() + "(" + error.getCode() + ")");

                                alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                                            if (AppCache.isWalletLogin()) {
                                                AppCache.clearWalletLoginID();
                                            }

                                            if (AppCache.isHaveWalletInfo()) {
                                                AppCache.clearWalletInfo();
                                            }

                                            updateUserProfile();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                                alertDialogBuilder.show();

                            }

                        }
                    }
                }
            });

        } catch (NullArgumentException e) {
            if(progressDialog != null && (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID))
                progressDialog.dismiss();
            e.printStackTrace();
        }

    }

    // Perform Sync Data with registration flow
    private void performSyncDataWithBackFromRegister() {

        if (AppCache.isWalletLogin()) {
            if (AppCache.isHaveWalletID()) {

                try {
                    SSMobileWalletSdk.performSyncData(mActivity, AppCache.getString("WALLET_ID_PREF"), new SSWalletSdkSyncDataListener() {
                        @Override
                        public String onSubmitCheckStatusRequest(String encryptedData, String urlEndpoint) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitCheckStatusRequest : payloadUrl : " + urlEndpoint);
                            String response = null;
                            if (encryptedData != null) {
                                response = Util.callPassingPayload(encryptedData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            }

                            return response;
                        }

                        @Override
                        public String onSubmitUpdateCdcvmRequest(String encryptedData, String urlEndpoint) {
                            return null;
                        }

                        @Override
                        public String onSubmitRequest(String encryptedData, String urlEndpoint) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onSubmitRequest : payloadUrl : " + urlEndpoint);
                            String response = null;
                            if (encryptedData != null) {
                                response = Util.callPassingPayload(encryptedData, urlEndpoint, Constants.MSS_SERVER_API_ENDPOINT_SYNC_DATA);
                            }
                            return response;
                        }

                        @Override
                        public void onResponseCompleted(SSResponseVO ssResponseVO) {
                            SSWalletCardModelVO walletCardModelVO = (SSWalletCardModelVO) ssResponseVO;

                            Util.log("*** PerformSyncDataWithBackFromRegister : onResponseCompleted ***");
                            Util.log("*** SSWalletCardModelVO :: " + gson.toJson(walletCardModelVO));

                            AppCache.clearWalletInfo();
                            AppCache.saveUserWalletData(gson.toJson(walletCardModelVO));

                            if (walletCardModelVO.getWalletCardList() != null && !walletCardModelVO.getWalletCardList().isEmpty())
                                if (walletCardModelVO.getWalletCardList().get(0) != null)
                                    createSaveWalletIdBodyString(((SSWalletCardVO) walletCardModelVO.getWalletCardList().get(0)).getCardId());

                            updateUserProfile();
                        }

                        @Override
                        public void onError(SSError ssError) {
                            Util.log("*** PerformSyncDataWithBackFromRegister : onError - " + ssError.getMessage() + " | " + ssError.getCode());
                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }
                            updateUserProfile();

                            if (ssError.getType() == SSErrorType.SSErrorTypeApplication) {
                                if (ssError.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                    if (AppCache.isWalletLogin()) {
                                        AppCache.clearWalletLoginID();
                                    }
                                }
                            } else {
                                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                                    Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), ssError.getMessage() + "(" + ssError.getCode() + ")");
                                }
                            }
                        }
                    });

                } catch (NullArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Perform Setup CDCVM
    public void performSetupCdcvmFingerprint() {

        SSDesignVO ssDesignVo = new SSDesignVO();
        ssDesignVo.setParentActivity(getActivity());

        try {

            SSMobileWalletSdk.performSetupCdcvmFingerprint(mActivity, AppCache.getString("WALLET_ID_PREF"), true, ssDesignVo, new SSWalletSdkCdcvmListener() {
                @Override
                public String onSubmitRequest(String encryptData, String urlEndpoint) {
                    return null;
                }

                @Override
                public void onResponseCompleted(SSResponseVO ssResponseVO) {

                    SSCdcvmVO ssCdcvmVO = (SSCdcvmVO) ssResponseVO;
                    Util.log("*** PerformSetupCdcvmFingerprint : onResponseCompleted :: is fingerprint enabled: " + ssCdcvmVO.getEnabledFingerprint());
                    Util.log("*** SSCdcvmVO :: " + gson.toJson(ssCdcvmVO));

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }
                    if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));

                }

                @Override
                public void onError(SSError error) {
                    Util.log("*** PerformSetupCdcvmFingerprint : onError - " + error.getMessage() + " | " + error.getCode());
                    if (!error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                        if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                            performSyncDataNormal();
                        }

                    }
                    if (error.getType() == SSErrorType.SSErrorTypeApplication) {
                        if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {

                            if (AppCache.isWalletLogin()) {
                                AppCache.clearWalletLoginID();
                            }

                            if (AppCache.isHaveWalletInfo()) {
                                AppCache.clearWalletInfo();
                            }

                            updateUserProfile();

                        }
                    } else {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                            alertDialogBuilder.setMessage(error.getMessage() + "(" + error.getCode() + ")");
                            alertDialogBuilder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (error.getCode().equalsIgnoreCase(Constants.MSS_PAY_ERROR_CODE_ACCESS_DENIED)) {
                                        if (AppCache.isWalletLogin()) {
                                            AppCache.clearWalletLoginID();
                                        }

                                        if (AppCache.isHaveWalletInfo()) {
                                            AppCache.clearWalletInfo();
                                        }

                                        updateUserProfile();
                                    }
                                    dialog.dismiss();
                                }
                            });

                            alertDialogBuilder.show();

                        }
                    }
                }

                @Override
                public void onCancelledCdcvm() {
                    Util.log("*** PerformSetupCdcvmFingerprint : onCancelledCdcvm ***");

                    if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                        performSyncDataNormal();
                    }

                }

                @Override
                public String onSubmitUpdateCdcvmRequest(String encryptedPayload, String payloadUrl) {
                    return null;
                }

                @Override
                public void shouldPerformOTPValidation(SSOtpModelVO ssOtpModelVO) {

                }
            });


        } catch (NullArgumentException ex) {
            ex.printStackTrace();
        }

    }

/********************************************************************************************************************************/
// * PRIVATE METHOD FOR HANDLER
/********************************************************************************************************************************/


    //Update Online Store List
    private void updateOnlineStoreList() {

        if (merchantOnlineStoreList != null && merchantOnlineStoreList.size() > 0) {

            onlineStoresHorizontalScrollView.setVisibility(View.VISIBLE);
            lblOnlineStore.setVisibility(View.VISIBLE);
            linkedButtonViewAllOnlineStore.setVisibility(View.VISIBLE);
            onlineStoreItemLayout.removeAllViews();
            for (int i = 0; i < merchantOnlineStoreList.size(); i++) {

                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final MerchantCategoryDTO merchantOnlineStoreDTO = (MerchantCategoryDTO) merchantOnlineStoreList.get(i);
                final View onlineStoreRowItem = layoutInflater.inflate(R.layout.item_list_online_store, null);

                final ImageView merchantOnlineStoreItemImage = (ImageView) onlineStoreRowItem.findViewById(R.id.imgOnlineStoreItem);
                merchantOnlineStoreItemImage.setEnabled(true);
                Picasso.get().load(Util.imageURL() + "/o/" + merchantOnlineStoreDTO.icon)
                        .placeholder(R.drawable.graygrid)
                        .error(R.color.my_black_25_color)
                        .into(merchantOnlineStoreItemImage);

                merchantOnlineStoreItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Online Store Item Click
                        if (merchantOnlineStoreDTO.url != null && merchantOnlineStoreDTO.url.length() > 0) {
                            merchantOnlineStoreItemImage.setEnabled(false);
                            try {
                                Intent onlineStoreUrlIntent = new Intent(Intent.ACTION_VIEW);
                                onlineStoreUrlIntent.setData(Uri.parse(merchantOnlineStoreDTO.url));
                                startActivity(onlineStoreUrlIntent);
                            } catch (ActivityNotFoundException e) {
                                merchantOnlineStoreItemImage.setEnabled(true);
                            }
                        }
                    }
                });


                // Push into online store item layout
                onlineStoreItemLayout.addView(onlineStoreRowItem);

            }
        } else {
            onlineStoresHorizontalScrollView.setVisibility(View.GONE);
            lblOnlineStore.setVisibility(View.GONE);
            linkedButtonViewAllOnlineStore.setVisibility(View.GONE);
        }

    }
}
