/*
 * Singleton that launches the SDK's screens (bind card, card scanner, top-up web view, CDCVM) from
 * the parent activity in WalletDataStore's design settings, and finishes them again. Each start
 * method first puts the caller's listener into WalletDataStore, then starts the activity with
 * intent extras. The close methods finish whichever activity reference came in through the
 * setters, then clear it and the stored context. For a new card entry with camera permission it
 * acts as its own CardScanListener: startBindCard keeps the wallet id and card, the scanner runs,
 * and the callbacks reopen the bind card form with them. setApplicationLocale applies the
 * configured locale to the given context's resources.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import io.card.payment.CreditCard;

import java.util.Locale;

import junit.framework.Assert;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletCore.common.UserDataHandler;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkEnum;
import my.com.elnefen.SSMobileWalletSDK.common.internal.WalletSdkImpl;
import my.com.elnefen.SSMobileWalletSDK.util.listener.BindCardListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CardScanListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CdcvmListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.SpendingPassthroughListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.TopUpListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWalletCardVO;

public class ViewControlManager implements CardScanListener {
    /**
     * Put in front of each info message that the close methods log.
     */
    private static final String LOG_PREFIX = "WalletSdkViewControlManager :: ";
    /**
     * volatile so that a thread doing getInstance's unlocked first check sees a fully built
     * instance, as double-checked locking requires.
     */
    private static volatile ViewControlManager instance = null;


    /**
     * Running screens, set through the setters and read by the close methods; null means there is
     * nothing to finish. closeCdcvmActivity and closeTopUpWebView each clear both of the first two
     * through resetActivities.
     */
    private WalletSdkCdcvmActivity cdcvmActivity = null;
    private WalletSdkTopUpWebViewActivity topUpWebViewActivity = null;
    private WalletSdkBindCardActivity bindCardActivity = null;
    private WalletSdkCardScannerActivity cardScannerActivity = null;

    // kept for the bind card screen while the card scanner runs
    private String walletId;
    private SSWalletCardVO cardVo;

    /**
     * The assertion passes only while no instance exists, which getInstance guarantees by calling
     * this inside its null check.
     */
    public ViewControlManager() {
        Assert.assertTrue("Duplication of singleton instance", ( instance == null ) );
    }

    public static final ViewControlManager getInstance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two threads that both saw null from each building one.
        if ( instance == null ) {
            synchronized( ViewControlManager.class ) {
                if ( instance == null )
                    instance = new ViewControlManager();
            }
        }
        return instance;
    }

    /**
     * The mode, wallet id and the card's id, number and profile id travel as intent extras; vo
     * must not be null because its getters are called here.
     */
    private void startBindCardActivity(WalletSdkEnum.BindCardViewType type,String walletId, SSWalletCardVO vo) {
        Intent intent = new Intent( WalletDataStore.getInstance().getDesignVO().getParentActivity(), WalletSdkBindCardActivity.class);
        intent.putExtra("Bind_Card_Type_Mode", type);
        intent.putExtra("Bind_Card_Wallet_Id", walletId);
        intent.putExtra("Bind_Card_DebitCredit_Card_Id", vo.getCardId());
        intent.putExtra("Bind_Card_Pan_Number", vo.getCardNumber());
        intent.putExtra("Bind_Card_Profile_Id", vo.getProfileId());
        WalletDataStore.getInstance().getDesignVO().getParentActivity().startActivity(intent);
    }

    /**
     * The next getInstance then builds a fresh manager, so the stored walletId, cardVo and
     * activity references are gone with the old one.
     */
    public final static void destroyInstance() {
        instance = null;
    }

    /**
     * Only "en" or "ms", in any case, change Locale.setDefault and the context's resource
     * configuration; null or any other value leaves both alone and records "en". A matched string
     * is recorded as configured: "MS" switches to Locale("ms") and records "MS", while "fr"
     * changes nothing and records "en". Any exception thrown before setDefaultLocale, such as from
     * a null context, ends the method without recording a locale.
     */
    public void setApplicationLocale(Context context) {
        try {
            // Set default as English
            Locale _locale = Locale.ENGLISH;

            // Get application locale setting
            String _applicationLocaleString = null;
            _applicationLocaleString = WalletDataStore.getInstance().getConfigVO().getApplicationLocale();

            if (_applicationLocaleString != null) {
                if (_applicationLocaleString.equalsIgnoreCase("en")) {
                    _locale = Locale.ENGLISH;
                    Locale.setDefault(_locale);

                    Configuration _configuration = new Configuration();
                    _configuration.locale = _locale;
                    context.getResources().updateConfiguration(_configuration, context.getResources().getDisplayMetrics());

                }
                else 	if (_applicationLocaleString.equalsIgnoreCase("ms")) {
                    _locale = new Locale("ms");
                    Locale.setDefault(_locale);

                    Configuration _configuration = new Configuration();
                    _configuration.locale = _locale;
                    context.getResources().updateConfiguration(_configuration, context.getResources().getDisplayMetrics());

                }

                else {
                    //Default to English
                    _applicationLocaleString = "en";
                }

            }
            else {
                //Default to English
                _applicationLocaleString = "en";
            }


            UserDataHandler.getInstance().setDefaultLocale(_applicationLocaleString);
        }
        catch (Exception e) {
        }
    }
    @Override
    public void onCardScanned(CreditCard scanResult) {
        if(scanResult.cardNumber!=null) {
            cardVo.setCardNumber(scanResult.cardNumber);
        }
        startBindCardActivity(WalletSdkEnum.BindCardViewType.BindCardNewEntry,walletId,cardVo);
    }

    /**
     * The web view mode follows the last non-null listener in the order top-up, spending
     * passthrough, bind card, so bind card outranks the rest. For example, a top-up and a
     * passthrough listener together give DirectSpending, and all null gives TopUp with no listener
     * stored.
     */
    public void startTopUpWebView (
            String selectedCardId,
            String data,
            String baseUrl,
            TopUpListener topUp,
            SpendingPassthroughListener spp,
            BindCardListener bindCardListener) {

        SSMobileWalletCoreEnumType.WebViewMode webviewMode = SSMobileWalletCoreEnumType.WebViewMode.WebViewModeTopUp;

        // Each non-null listener is stored, even one whose mode a later listener overrides.
        if(topUp != null) {
            WalletDataStore.getInstance().setTopUpListener (topUp);
            webviewMode = SSMobileWalletCoreEnumType.WebViewMode.WebViewModeTopUp;
        }

        if(spp != null) {
            WalletDataStore.getInstance().setSpendingPassthroughListener(spp);
            webviewMode = SSMobileWalletCoreEnumType.WebViewMode.WebViewModeDirectSpending;
        }

        if(bindCardListener != null) {
            WalletDataStore.getInstance().setBindCardListener (bindCardListener);
            webviewMode = SSMobileWalletCoreEnumType.WebViewMode.WebViewModeBindCard;
        }

        Intent mHostIntent = new Intent(WalletDataStore.getInstance().getDesignVO().getParentActivity(), WalletSdkTopUpWebViewActivity.class);
        mHostIntent.putExtra("Webview_Data_Intent", data);
        mHostIntent.putExtra("Webview_Base_Url_Intent", baseUrl);
        mHostIntent.putExtra("Webview_Selected_Card_Id", selectedCardId);
        mHostIntent.putExtra("Webview_Mode", webviewMode);
        WalletDataStore.getInstance().getDesignVO().getParentActivity().startActivity(mHostIntent);
    }

    /**
     * The listener is stored before the branch, so the scanner path, its cancel case and the
     * direct path all report to it. The scanner is used only for a new entry with camera
     * permission granted. Any other type, or no permission, opens the bind card form directly and
     * does not save walletId and vo.
     */
    public void startBindCard(WalletSdkEnum.BindCardViewType type,String walletId, SSWalletCardVO vo, BindCardListener bindCard) {

        WalletDataStore.getInstance().setBindCardListener(bindCard);

        if(PermissionUtil.check (WalletDataStore.getInstance().getDesignVO().getParentActivity(), Manifest.permission.CAMERA) == PermissionUtil.PermissionState.GRANT && type == WalletSdkEnum.BindCardViewType.BindCardNewEntry)
        {
            this.walletId = walletId;
            this.cardVo = vo;
            startCardScanner(this);
        }
        else
        {
            this.startBindCardActivity(type,walletId, vo);
        }
    }


    public void startCdcvm(WalletSdkEnum.CDCVMViewType cdcvmViewType, CdcvmListener cdcvm) {

        WalletDataStore.getInstance().setCdcvmListener (cdcvm);

        Intent mHostIntent = new Intent(WalletDataStore.getInstance().getDesignVO().getParentActivity(), WalletSdkCdcvmActivity.class);
        mHostIntent.putExtra("CDCVM_View_Type_Intent", cdcvmViewType);

        WalletDataStore.getInstance().getDesignVO().getParentActivity().startActivity(mHostIntent);

    }


    /**
     * @param bindCardActivity the bindCardActivity to set
     */
    public void setBindCardActivity(WalletSdkBindCardActivity bindCardActivity) {
        this.bindCardActivity = bindCardActivity;
    }
    /**
     * @param cardScannerActivity the cardScannerActivity to set
     */
    public void setCardScannerActivity(WalletSdkCardScannerActivity cardScannerActivity) {
        this.cardScannerActivity = cardScannerActivity;
    }
    /**
     * @param cdcvmActivity the cdcvmActivity to set
     */
    public void setCdcvmActivity(final WalletSdkCdcvmActivity cdcvmActivity) {
        this.cdcvmActivity = cdcvmActivity;
    }

    /**
     * @param topUpWebViewActivity the topUpWebViewActivity to set
     */
    public void setTopUpWebViewActivity(final WalletSdkTopUpWebViewActivity topUpWebViewActivity) {
        this.topUpWebViewActivity = topUpWebViewActivity;
    }

    /**
     * The listener goes into WalletDataStore before the activity starts. startBindCard passes this
     * manager, so its onCardScanned and onScanStatusChanged are the callbacks registered.
     */
    public void startCardScanner(CardScanListener cardScanListener) {
        WalletDataStore.getInstance().setCardScanListener (cardScanListener);

        Intent mHostIntent = new Intent(WalletDataStore.getInstance().getDesignVO().getParentActivity(), WalletSdkCardScannerActivity.class);
        WalletDataStore.getInstance().getDesignVO().getParentActivity().startActivity(mHostIntent);
    }

    /**
     * With switchForm, opens the new-entry screen with the stored card. Without it, cancels through
     * the bind card listener set in startBindCard, which must not be null.
     */
    @Override
    public void onScanStatusChanged(boolean switchForm) {
        if(switchForm == true)
        {
            this.startBindCardActivity(WalletSdkEnum.BindCardViewType.BindCardNewEntry,walletId, cardVo);

        }
        else
        {
            WalletDataStore.getInstance().getBindCardListener().onCancelled();
        }

    }

    /**
     * @return the cdcvmActivity
     */
    public WalletSdkCdcvmActivity getCdcvmActivity() {
        return cdcvmActivity;
    }
    /**
     * @return the topUpWebViewActivity
     */
    public WalletSdkTopUpWebViewActivity getTopUpWebViewActivity() {
        return topUpWebViewActivity;
    }
    /**
     * @return the bindCardActivity
     */
    public WalletSdkBindCardActivity getBindCardActivity() {
        return bindCardActivity;
    }
    /**
     * @return the cardScannerActivity
     */
    public WalletSdkCardScannerActivity getCardScannerActivity() {
        return cardScannerActivity;
    }

    /**
     * Before finishing, stores WalletSdkImpl's current API type in WalletDataStore.
     * resetActivities then also drops the top-up web view reference and the stored context. Any
     * exception is swallowed, so the reference stays set if finish throws.
     */
    public void closeCdcvmActivity() {
        try {
            if (this.getCdcvmActivity() != null) {
                if( SdkRuntime.getLogger()!=null && SdkRuntime.getLogger().isInfoEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== closeCdcvmActivity =====");
                }
                WalletDataStore.getInstance().setApiType (WalletSdkImpl.getApiType());
                this.getCdcvmActivity().finish();
                this.resetActivities();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Finishes the web view, and through resetActivities also clears the CDCVM reference and the
     * stored context.
     */
    public void closeTopUpWebView() {
        try {
            if (this.getTopUpWebViewActivity() != null) {
                if( SdkRuntime.getLogger()!=null && SdkRuntime.getLogger().isInfoEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== closeTopUpWebView =====");
                }

                this.getTopUpWebViewActivity().finish();
                this.resetActivities();
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Unlike the CDCVM and web view paths, this clears only the stored context and its own
     * reference, leaving the other screens' references in place.
     */
    public void closeBindCardActivity() {
        try {
            if (this.getBindCardActivity() != null) {
                if( SdkRuntime.getLogger()!=null && SdkRuntime.getLogger().isInfoEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== closeBindCardActivity =====");
                }
                this.getBindCardActivity().finish();

                WalletDataStore.getInstance().setContext (null);
                this.setBindCardActivity (null);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Same steps as closeBindCardActivity, for the scanner screen; the bind card reference is left
     * untouched.
     */
    public void closeCardScannerActivity() {
        try {
            if (this.getCardScannerActivity() != null) {
                if( SdkRuntime.getLogger()!=null && SdkRuntime.getLogger().isInfoEnabled())
                {
                    SdkRuntime.getLogger().info(LOG_PREFIX + "===== closeCardScannerActivity =====");
                }
                this.getCardScannerActivity().finish();

                WalletDataStore.getInstance().setContext (null);
                this.setCardScannerActivity ( null);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Leaves the bind card and scanner references set; their own close methods clear those.
     */
    public void resetActivities() {
        WalletDataStore.getInstance().setContext (null);
        setCdcvmActivity(null);
        setTopUpWebViewActivity(null);
    }
}
