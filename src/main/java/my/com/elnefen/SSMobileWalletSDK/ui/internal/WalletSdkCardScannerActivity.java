/*
 * Runs a camera card-scan screen that hands its outcome to a CardScanListener taken from
 * WalletDataStore: a detected card goes to onCardScanned, while cancel, back and manual entry go
 * to onScanStatusChanged with false or true. onCreate decides whether the camera can be used,
 * possibly asking for the CAMERA permission, and only then inflates the layout, binds views,
 * applies the optional SSDesignVO styling and registers the activity with ViewControlManager.
 * onResume then either restarts the preview, cancels, or falls through to manual entry, depending
 * on the permission and pause flags. Scanner callbacks arrive through CardScannerViewDelegate.
 */
package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.card.payment.CardScanner;
import io.card.payment.CardScannerView;
import io.card.payment.CreditCard;

import my.com.elnefen.SSMobileWalletCore.R;
import my.com.elnefen.SSMobileWalletSDK.common.internal.SdkRuntime;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogListener;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogManager;
import my.com.elnefen.SSMobileWalletSDK.ui.internal.dialog.AlertDialogType;
import my.com.elnefen.SSMobileWalletSDK.util.listener.CardScanListener;
import my.com.elnefen.SSMobileWalletSDK.util.listener.WalletDataStore;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSCardScannerDesignVO;
import my.com.elnefen.SSMobileWalletSDK.vo.designVo.SSDesignVO;

/**
 * Implementation class that performs the card scanning action
 */
public class WalletSdkCardScannerActivity extends SSCustomUIAppBaseActivity
                                          implements CardScannerView.CardScannerViewDelegate{

    private ConstraintLayout mainLayout;
    private LinearLayout titleLayout;
    private LinearLayout instructionsLayout;
    private LinearLayout cameraFooterLayout;

    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView instructionLabel;

    private Button manualEntryButton;

    private final String logTag = "SdkCardScannerActivity";

    private CardScanListener scannerHandler;
    /**
     * True only while a system permission request is outstanding; onResume does nothing while it
     * is set, and onRequestPermissionsResult clears it.
     */
    private boolean permissionRequested;
    /**
     * Set when there is no intent, the camera is disabled by the intent, the processor is
     * unsupported, the permission call throws, or permission is denied; it makes onResume go
     * straight to manual entry.
     */
    private boolean cameraUnavailable = false;

    /**
     * The instance of CardScannerView, this is found in the inflated view.
     */
    private CardScannerView cardScannerView;

    /**
     * Records that the activity has been paused at least once, so onResume can cancel only when
     * returning to a screen that still lacks camera permission.
     */
    private boolean wasPaused = false;

    /**
     * Integer that is used to request the CAMERA permission.
     */
    private final static int CAMERA_PERMISSION_REQUEST_CODE = 11;

    /**
     * Passed to restartPreview and decides in onResume whether the overlay is styled or the screen
     * is cancelled.
     */
    private boolean cameraPermissionGranted = false;

    private SSDesignVO designVo;

    private boolean scanPending = false;

    /**
     * Time of the last accepted manual-entry click, in elapsedRealtime milliseconds, used to drop
     * clicks that arrive within one second of it.
     */
    private long lastManualClickTime = 0;

    /**
     * Must run after the content view is set, because every lookup here assumes the scanner layout
     * is inflated; it also wires this activity as the scanner's delegate and sizes the instruction
     * area from the screen height.
     */
    private void bindViews() {
        mainLayout = (ConstraintLayout) findViewById(R.id.main_layout_card_scanner);
        titleLayout = (LinearLayout) findViewById(R.id.layout_title);
        titleLabel = (TextView) findViewById(R.id.lbl_cardscanner_title);
        subtitleLabel = (TextView) findViewById(R.id.lbl_cardscanner_subtitle);
        instructionLabel = (TextView) findViewById(R.id.lbl_cardscanner_instruction);
        cameraFooterLayout = (LinearLayout) findViewById(R.id.layout_camera_footer);

        // setup the CardScanner view
        cardScannerView = (CardScannerView) findViewById(R.id.card_scanner);
        // Without this delegate the detection and error callbacks below would never reach this
        // activity.
        cardScannerView.setDelegate(this);

        int bottomMargin;

        // Set margins of instruction layout
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For a screen 2000 px tall this gives a bottom margin of (int)(2000 * 0.17) = 340 px, and
        // the scanner shift below is (int)(2000 * 0.09) = 180 px upward.
        bottomMargin = (int) (displayMetrics.heightPixels * 0.17);

        // Shift the scanner view up by 9% of the screen height
        int move;
        move = (int) (displayMetrics.heightPixels * 0.09);
        cardScannerView.setTranslationY(-move);


        instructionsLayout = (LinearLayout) findViewById(R.id.layout_instructions);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) instructionsLayout.getLayoutParams();
        // Left and top stay 0, the right margin is a fixed 10 px and the bottom margin is the
        // screen-relative value computed above.
        params.setMargins(0, 0, 10, bottomMargin);

        instructionsLayout.setLayoutParams(params);

        View.OnClickListener mOnManualOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastManualClickTime < 1000){
                    // With a click accepted at 5000 ms, a click at 5600 ms (gap 600) is ignored
                    // and one at 6100 ms (gap 1100) goes through.
                    return;
                }
                btnManualEntryOnClicked(null);
                // The timestamp is taken after the handler runs, so the one-second window starts
                // when manual entry has been triggered.
                lastManualClickTime = SystemClock.elapsedRealtime();
            }
        };

        // Manual button
        manualEntryButton = (Button) findViewById(R.id.btn_cardscanner_manual);
        manualEntryButton.setOnClickListener(mOnManualOnClickListener);
    }

    /**
     * Shared exit for cancel, back, errors and manual entry: the activity is closed through
     * ViewControlManager first, then the listener learns whether to switch to the manual form
     * (true) or simply stop (false).
     */
    private void finishWithResult(boolean switchForm) {
        ViewControlManager.getInstance().closeCardScannerActivity();
        scannerHandler.onScanStatusChanged(switchForm);
    }

    /**
     * Both values come from the shared WalletDataStore; onResume calls this again if onCreate
     * never got this far, so the listener is not null when manual entry is triggered.
     */
    private void loadDesignAndHandler() {
        this.designVo = WalletDataStore.getInstance().getDesignVO();
        this.scannerHandler = WalletDataStore.getInstance().getCardScanListener();
    }

    /**
     * Each design property overrides the layout default only when present: a null object or a zero
     * colour, size or overlay value counts as unset and leaves the current appearance in place.
     */
    private void applyDesign() {


        // The fixed default is applied first so the overlay has a defined colour even when no
        // design or overlay colour is supplied.
        cardScannerView.setOverlayColor(Color.parseColor("#3CC8D3"));

        if (designVo != null) {

            if (this.designVo.getToolbar() != null) {
                this.setToolbarDesign(this.designVo.getToolbar());
            }

            if (this.designVo.getGradientDrawable() != null) {
                this.titleLayout.setBackground(this.designVo.getGradientDrawable());
                this.cameraFooterLayout.setBackground(this.designVo.getGradientDrawable());
            }

            if (this.designVo.getCardScanner() != null){
                SSCardScannerDesignVO cardScannerDesignVO = this.designVo.getCardScanner();
                if (cardScannerDesignVO.getOverlayGuideColor() != 0){
                    cardScannerView.setOverlayColor(cardScannerDesignVO.getOverlayGuideColor());
                }

                if (cardScannerDesignVO.getTitleFont() != null){
                    if (cardScannerDesignVO.getTitleFont().getColor() != 0){
                        this.titleLabel.setTextColor(cardScannerDesignVO.getTitleFont().getColor());
                    }

                    if (cardScannerDesignVO.getTitleFont().getFontTypeFace() != null){
                        this.titleLabel.setTypeface(cardScannerDesignVO.getTitleFont().getFontTypeFace());
                    }

                    if (cardScannerDesignVO.getTitleFont().getSize() != 0){
                        this.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardScannerDesignVO.getTitleFont().getSize());
                    }
                }

                if (cardScannerDesignVO.getSubtitleFont() != null){
                    if (cardScannerDesignVO.getSubtitleFont().getColor() != 0){
                        this.subtitleLabel.setTextColor(cardScannerDesignVO.getSubtitleFont().getColor());
                    }

                    if (cardScannerDesignVO.getSubtitleFont().getFontTypeFace() != null){
                        this.subtitleLabel.setTypeface(cardScannerDesignVO.getSubtitleFont().getFontTypeFace());
                    }

                    if (cardScannerDesignVO.getSubtitleFont().getSize() != 0){
                        this.subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardScannerDesignVO.getSubtitleFont().getSize());
                    }
                }

                if (cardScannerDesignVO.getInstructionFont() != null){
                    if (cardScannerDesignVO.getInstructionFont().getColor() != 0){
                        this.instructionLabel.setTextColor(cardScannerDesignVO.getInstructionFont().getColor());
                    }

                    if (cardScannerDesignVO.getInstructionFont().getFontTypeFace() != null){
                        this.instructionLabel.setTypeface(cardScannerDesignVO.getInstructionFont().getFontTypeFace());
                    }

                    if (cardScannerDesignVO.getInstructionFont().getSize() != 0){
                        this.instructionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardScannerDesignVO.getInstructionFont().getSize());
                    }
                }

                if (cardScannerDesignVO.getEnterManualButton() != null){

                    if (cardScannerDesignVO.getEnterManualButton().getTextColorStateList() != null){
                        this.manualEntryButton.setTextColor(cardScannerDesignVO.getEnterManualButton().getTextColorStateList());
                    }

                    if (cardScannerDesignVO.getEnterManualButton().getTextTypeface() != null){
                        this.manualEntryButton.setTypeface(cardScannerDesignVO.getEnterManualButton().getTextTypeface());
                    }

                    if (cardScannerDesignVO.getEnterManualButton().getTextSize() != 0){
                        this.manualEntryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, cardScannerDesignVO.getEnterManualButton().getTextSize());
                    }
                }


            }
        }

    }

    @Override
    public void btnCancelOnClicked(View v) {
        finishWithResult(false);
    }

    /**
     * The view argument is not used, which lets the click listener and onResume call this with
     * null.
     */
    public void btnManualEntryOnClicked(View v) {
        finishWithResult(true);
    }


    /**
     * CardScannerDelegate implementation.
     * Receiving a notification that the view has scanned a card.
     */
    @Override
    public void cardScannerViewCardDetected(CreditCard scannedCard) {

        SdkRuntime.getLogger().debug(logTag, "cardScannerDelegateOnCardDetected");
        // The screen is closed before the scanned card is handed to the listener, matching the
        // order in finishWithResult.
        ViewControlManager.getInstance().closeCardScannerActivity();
        scannerHandler.onCardScanned(scannedCard);
    }



    /**
     * Notification that the scanning has encountered an error.
     * @param errorMessage - The message to be diplayed.
     */
    @Override
    public void cardScannerViewOnError(String errorMessage) {
        // The dialog is built on the context stored in WalletDataStore, which onCreate set to this
        // activity; pressing the single OK button switches to manual entry with
        // finishWithResult(true).
        AlertDialogManager.show(WalletDataStore.getInstance().getContext(), new AlertDialogListener()
        {
            @Override
            public void onResult(int which, int dialogId)
            {
                finishWithResult(true);

            }
        }, AlertDialogType.AlertDialogTypeSingleAction, 0, WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_ALERT_GENERAL_ERROR_TITLE), errorMessage, WalletDataStore.getInstance().getContext().getResources().getString(R.string.SSMOBILEWALLETSDK_GENERAL_BTN_TITLE_OK), null);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to finishWithResult(false) instead of the default handling that a super
        // call would perform.
        finishWithResult(false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null){
            // Callers can force the manual path by setting this extra to true; it defaults to
            // false when absent.
            boolean noCamera = intent.getBooleanExtra("Intent_No_Camera", false);
            // No scanner available
            if (noCamera || !CardScanner.processorSupported()) {
                cameraUnavailable = true;
            } else {

                try {
                    if (!permissionRequested) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                String[] permission = {Manifest.permission.CAMERA};
                                permissionRequested = true;
                                // The result arrives later in onRequestPermissionsResult; until
                                // then permissionRequested keeps onResume from touching the
                                // scanner.
                                requestPermissions(permission, CAMERA_PERMISSION_REQUEST_CODE);
                            } else {
                                // Camera permission already granted
                                cameraPermissionGranted = true;
                                cameraUnavailable = false;
                            }
                        } else {
                            // Before M the permission is granted at install
                            cameraPermissionGranted = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while checking or requesting the permission is treated as having
                    // no camera, sending the user to manual entry.
                    cameraUnavailable = true;
                }
            }
        } else {
            cameraUnavailable = true;
        }

        // When the camera is unavailable no layout is inflated and cardScannerView stays null,
        // which is why onPause, onDestroy and onResume guard it.
        if (!cameraUnavailable){
            super.setContentViewWithAnimation(R.layout.ss_activity_wallet_sdk_card_scanner, false);

            bindViews();

            // Load the handler
            this.loadDesignAndHandler();

            this.applyDesign();
            // Stored so the error dialog in cardScannerViewOnError can be shown on this activity.
            WalletDataStore.getInstance().setContext(this);
            ViewControlManager.getInstance().setCardScannerActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when onCreate skipped the layout or when destroy has already run, so the scanner is
        // released at most once.
        if (cardScannerView != null) {
            cardScannerView.destroyScanner();
            cardScannerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cardScannerView != null) {
            cardScannerView.pauseScanner();
        }
        // Set even when no scanner exists, so a later resume without permission counts as a return
        // from the background.
        wasPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            permissionRequested = false;
            // An empty result array, as when the request is interrupted, is handled the same as a
            // denial.
            if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true;
                cameraUnavailable = false;
            } else {
                cameraUnavailable = true;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the permission dialog is showing; the activity resumes again after
        // onRequestPermissionsResult, and the flag is clear by then.
        if (!permissionRequested) {
            // Short-circuit evaluation means restartPreview is called only when the layout, and
            // therefore cardScannerView, exists; a false return from restartPreview also leads to
            // manual entry.
            if (!cameraUnavailable && cardScannerView.restartPreview(cameraPermissionGranted)) {
                cardScannerView.setFlashOn(false);
                // cameraPermissionGranted becomes true through onRequestPermissionsResult or when
                // the permission was already held.
                if (cameraPermissionGranted) {
                    // The default and then the design overlay colour are reapplied on each
                    // successful restart, using the same rule as applyDesign.
                    cardScannerView.setOverlayColor(Color.parseColor("#3CC8D3"));

                    if (designVo != null && designVo.getCardScanner() != null){
                        if (designVo.getCardScanner().getOverlayGuideColor() != 0){
                            cardScannerView.setOverlayColor(designVo.getCardScanner().getOverlayGuideColor());
                        }
                    }


                } else if (wasPaused) {
                    // Cancel out of camera scanning
                    finishWithResult(false);
                    // Cleared so the pause is only counted until the next cancel on resume.
                    wasPaused = false;
                }
            } else {
                // Present the manual entry view instead
                if (scannerHandler == null) {
                    // onCreate loads the listener only when the camera is available, so on this
                    // path it may still be null and must be fetched before finishWithResult uses
                    // it.
                    this.loadDesignAndHandler();
                }
                btnManualEntryOnClicked(null);
            }
        }

    }

}
