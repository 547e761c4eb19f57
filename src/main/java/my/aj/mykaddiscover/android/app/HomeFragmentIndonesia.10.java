package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.MyBannerViewPager;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

/**
 * Home screen fragment. Handles MSS Pay and wallet access, the promotion
 * banner auto-swipe, the CDCVM fingerprint prompt and the favourite bill
 * payment loading.
 */
public class HomeFragmentIndonesia extends Fragment 
{

    private MyBannerViewPager bannerViewPager;
    private MaterialCardView makePaymentByMssPayLayout;

    private ArrayList<DTO> promotionBannerList;

    protected Activity mActivity;

    private Gson gson;
    private boolean isWalletTopUp;
    private String cardId;

    private ProgressDialog progressDialog;
    private int paymentType;


    private Handler handler;
    private Runnable runnable;

    private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList;



    /**
     * Opens MSS Pay according to wallet state. A logged-in wallet shows the balance bottom sheet,
     * a stored wallet ID syncs or starts the SDK, and no wallet opens registration.
     */
    private void performOpenMssWallet() {
        if(AppCache.isWalletLogin()) {
            if(progressDialog != null) {
                // Dismissed only while the Home tab is current in either tab enum; on other tabs
                // the dialog is left as it is.
                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                    progressDialog.dismiss();
            }
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mActivity, R.style.BottomSheetDialogTheme);
            View bottomSheetView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.layout_bottom_sheet_mss_pay, (LinearLayout) mActivity.findViewById(R.id.mssPayBottomSheetContainer));

            Button btnPayWithMssPay = (Button) bottomSheetView.findViewById(R.id.btnPayWithMssPay);
            Button btnMssPayTopUp = (Button) bottomSheetView.findViewById(R.id.btnMssPayTopUp);
            final TextView balanceTextView = (TextView) bottomSheetView.findViewById(R.id.lblMssPayBalanceBottomSheet);
            btnMssPayTopUp.setVisibility(View.VISIBLE);

            btnPayWithMssPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();

                    performMssPay();
                }
            });

            btnMssPayTopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    performMssPayTopUp();
                }
            });

            // Balance and cardId come from the first card of the cached wallet JSON. With no cache
            // or no first card, the sheet shows the not-available text and cardId is set to an
            // empty string.
            if(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") != null && AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() > 0) {
                SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

                if (walletCardModelVO.getWalletCardList() != null && walletCardModelVO.getWalletCardList().size() > 0 && walletCardModelVO.getWalletCardList().get(0) != null) {
                    // The cached balance is held in cents and shown converted to ringgit.
                    String balance = Util.convertCentToRinggit(walletCardModelVO.getWalletCardList().get(0).getCardBalance());
                    balanceTextView.setText(String.format("%s %s", getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_balance), balance));
                    cardId = walletCardModelVO.getWalletCardList().get(0).getCardId();
                }
                else {
                    balanceTextView.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));
                    cardId = "";
                }
            }
            else {
                balanceTextView.setText(getString(R.string.home_fragment_bottom_sheet_lbl_mss_pay_na));
                cardId = "";
            }

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();
            // Enabled again once the sheet is showing, so the card can be tapped to reopen it.
            makePaymentByMssPayLayout.setEnabled(true);
        }
        else if(AppCache.isHaveWalletID()) {

            // Sync and SDK start are skipped while the rooted-phone flag is set.
            if(!AppCache.getBoolean("ROOTED_PHONE_PREF")) {
                if (AppCache.isHaveWalletInfo()) {
                    performSyncDataNormal();
                } else {
                    initSdk();
                }
            }
        }
        else {
            if(progressDialog != null) {
                if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                    progressDialog.dismiss();
            }

            makePaymentByMssPayLayout.setEnabled(true);
            Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
            intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
            // 555 is the request code used for every wallet-registration launch in this class.
            startActivityForResult(intent, 555);
        }
    }

    /**
     * Shows the rooted-phone notice, only while the Home tab is current.
     */
    private void getRootedPhoneAlertView() {
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // Not cancelable, so OK is the only way out, and OK is also what enables the payment
            // card again.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.alert_dialog_info_title));
            builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    makePaymentByMssPayLayout.setEnabled(true);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Top-up entry. Rooted phones get an alert, logged-in wallets open top-up with request code
     * 777, and all others auto-login first.
     */
    private void performMssPayTopUp() {
        if(AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            getRootedPhoneAlertView();
        }
        else {
            if (AppCache.isWalletLogin()) {
                Intent intent = new Intent(getActivity(), WalletTopUpActivity.class);
                startActivityForResult(intent, 777);
            }
            else {
                if(progressDialog != null) {
                    progressDialog.show();
                }
                else {
                    // Created once as an indeterminate, non-cancelable dialog and reused by later
                    // calls.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                }

                // Set before auto-login starts, so the flag is already true while that flow runs.
                isWalletTopUp = true;
                initSdkWithAutoLogin();
            }
        }
    }

    /**
     * Payment entry. Rooted phones only see an alert; all others must pass the location checks
     * before validation, login or registration.
     */
    private void performMssPay() {
        if(AppCache.getBoolean("ROOTED_PHONE_PREF")) {
            if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.alert_dialog_info_title));
                builder.setMessage(getString(R.string.alert_dialog_rooted_phone_message));
                builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        else {
            // Set before the location checks, so it already holds the e-wallet type whichever
            // branch runs next.
            paymentType = Constants.PAYMENT_TYPE_EWALLET;
            // Stays 0 when the setting cannot be read, so a missing LOCATION_MODE is handled the
            // same as location switched off.
            int isLocationServiceOn = 0;
            try {
                isLocationServiceOn = Settings.Secure.getInt(mActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Below API 23 location permission is granted at install time, so only the location
            // mode is checked on that path.
            if (Build.VERSION.SDK_INT < 23) {
                if (isLocationServiceOn == 0) {
                    if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title), "Turn On Location Services to allow to determine your location. Please change your Settings.");
                } else {
                    // A logged-in wallet goes straight to CDCVM validation. Otherwise a stored
                    // wallet ID leads to auto-login, and no ID leads to registration.
                    if (AppCache.isWalletLogin())
                        performCdcvmValidation();
                    else {
                        if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                            if (progressDialog != null) {
                                progressDialog.show();
                            } else {
                                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            }
                            initSdkWithAutoLogin();
                        } else {
                            Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                            intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
                            startActivityForResult(intent, 555);
                        }
                    }
                }
            } else {
                // Either fine or coarse location is enough. The request is made only when neither
                // is granted, and this method then returns without going further.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
                } else {
                    if (isLocationServiceOn == 0) {
                        if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            Util.showAlertDialog(getActivity(), getActivity().getString(R.string.alert_dialog_info_title), "Turn On Location Services to allow to determine your location. Please change your Settings.");
                    } else {
                        if (AppCache.isWalletLogin())
                            performCdcvmValidation();
                        else {
                            if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                } else {
                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                                }
                                initSdkWithAutoLogin();
                            } else {
                                Intent intent = new Intent(getActivity(), WalletRegistrationActivity.class);
                                intent.putExtra(WalletRegistrationActivity.INTENT_PARAMS_FROM_WHERE, Constants.WALLET_REGISTER_FROM_HOME_FRAGMENT);
                                startActivityForResult(intent, 555);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call replaces handler and runnable, so these fields always refer to the most recently
     * posted step.
     */
    private void autoSwipe() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The chain is only rescheduled from inside this check, so with an empty list or a
                // single banner it stops and the pager never moves.
                if(promotionBannerList != null && promotionBannerList.size() > 1) {
                    // Advances one page and wraps from the last page to the first; with 4 banners
                    // the pages run 0, 1, 2, 3, 0 at 3000 ms steps.
                    if (bannerViewPager.getCurrentItem() < promotionBannerList.size() - 1) {
                        bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
                    } else {
                        bannerViewPager.setCurrentItem(0);
                    }
                    autoSwipe();
                }
            }
        };


        handler.postDelayed(runnable, 3000);
    }


    /**
     * Asks whether to set up fingerprint CDCVM. OK starts the setup; Cancel keeps the PIN and
     * reports success.
     */
    private void performDialogAskSetupCdcvmFingerprint() {
        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID) {
            // Built on the UI thread so the prompt can be requested from any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(getString(R.string.alert_dialog_ask_for_setup_fingerprint_message));
                    builder.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            performSetupCdcvmFingerprint();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Wallet data is synced on cancel only when no wallet JSON is cached
                            // yet.
                            if (AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF") == null || AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF").length() == 0) {
                                performSyncDataNormal();
                            }
                            // The tab is checked again at click time, since the current tab can
                            // change while the dialog is open.
                            if (TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                                Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_setup_cdcvm_pin_success_message));
                        }
                    });
                    builder.show();
                }
            });
        }
    }


    /**
     * Loads the favourite bill payments and opens the matching screen.
     */
    private void retrieveFavouriteBillPayment() {
        AppApi.retrieveFavouritesBillPayment(new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
            @Override
            public void onSuccess(FavouriteBillPaymentDTO data) {
                favouriteBillPaymentList.clear();
                ArrayList<FavouriteBillPaymentDTO> list = new ArrayList<>();
                // A non-empty favourites list opens the favourites screen; otherwise the full bill
                // list opens. Both use request code 100.
                if(data.resources != null && data.resources.size() > 0) {
                    if(progressDialog != null) {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            progressDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), FavouriteBillPaymentActivity.class);
                    startActivityForResult(intent, 100);
                }
                else {
                    if(progressDialog != null) {
                        if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                            progressDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), BillPaymentListActivity.class);
                    startActivityForResult(intent, 100);
                }

                // Group favourites by product
                Map<String, ArrayList<FavouriteBillPaymentDTO>> map = new LinkedHashMap<>();
                if(list.size() > 0) {
                    for(FavouriteBillPaymentDTO dto : list) {
                        if(map.containsKey(dto.product)) {
                            dto.sameFavouriteList = map.get(dto.product);
                            dto.sameFavouriteList.add(dto);
                        }
                        else {
                            ArrayList<FavouriteBillPaymentDTO> sameFavouriteList = new ArrayList<>();
                            sameFavouriteList.add(dto);
                            dto.sameFavouriteList = sameFavouriteList;
                            map.put(dto.product, dto.sameFavouriteList);
                        }
                    }
                }

                for(Map.Entry<String, ArrayList<FavouriteBillPaymentDTO>> dto : map.entrySet()) {
                    FavouriteBillPaymentDTO mainFavouriteBillPaymentDTO = new FavouriteBillPaymentDTO();
                    mainFavouriteBillPaymentDTO.product = map.get(dto.getKey()).get(0).product;
                    mainFavouriteBillPaymentDTO.sameFavouriteList = map.get(dto.getKey());
                    favouriteBillPaymentList.add(mainFavouriteBillPaymentDTO);
                }
            }

            // Failure only dismisses the progress dialog; no screen is opened.
            @Override
            public void onFailure(FavouriteBillPaymentDTO data) {
                if(progressDialog != null) {
                    if(TabHostActivity.currentTab == TabHostActivity.TabType.HOME_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.HOME_TAB_ID)
                        progressDialog.dismiss();
                }
            }
        });
    }


}
