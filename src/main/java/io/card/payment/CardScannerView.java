/*
 * Wraps a card-scanning camera preview in a FrameLayout. Each constructor builds a CardScanner and
 * a layout of Preview plus OverlayView, and keeps any setup exception until setDelegate reports
 * it. The scanner calls back here on the first frame, which computes the guide frame from the
 * preview surface, on edge updates, which go to the overlay, and on detection. Detection vibrates,
 * pauses scanning, shows the card and a scaled bitmap, then notifies the delegate. Detection calls
 * the delegate without a null check, so setDelegate must come before it.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * CardScannerView embeds a camera preview with a card scanning overlay
 * and reports detected cards to its delegate.
 */
public class CardScannerView extends FrameLayout implements CardScanner.CardScannerDelegate, OverlayView.OverlayViewDelegate {

    private static final String LOG_TAG = "CardScannerView - ";

    // Constants defining what state we're in
    private static final int STATE_SCANNING = 1;
    private static final int STATE_CARD_DETECTED = 2;

    /**
     * Only STATE_SCANNING is ever assigned in this class; restartPreview also passes this value to
     * the CardScanner constructor.
     */
    private int scanState;
    private Activity activity;
    private FrameLayout container;
    private CardScanner cardScanner;
    private Preview preview;
    private OverlayView overlayView;
    private CreditCard detectedCard;

    private CardScannerViewDelegate delegate;
    /**
     * Set only when initScanner fails and never cleared, so every setDelegate call reports it
     * again.
     */
    private Exception initError;

    private static final int DEFAULT_DEGREES = 1;
    private int deviceDegrees;
    /**
     * Guide rectangle in the coordinates of the overlay's parent; detection reads its right edge
     * to scale the captured bitmap.
     */
    private Rect guideFrame;

    public CardScannerView(Context context) {
        super(context);
        activity = (Activity)context;
        initScanner();
    }

    public CardScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity)context;
        initScanner();
    }

    public CardScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity)context;
        initScanner();
    }

    /**
     * This runs from the constructor, before setDelegate can be called. A failure is therefore
     * kept, and setDelegate reports it to the delegate.
     */
    private void initScanner() {
        int orientation = DEFAULT_DEGREES;
        try {
            scanState = STATE_SCANNING;

            cardScanner = new CardScanner(activity, orientation);
            cardScanner.setDelegate(this);
            // prepareScanner runs before buildLayout, so if it throws, no layout is added and the
            // view stays empty apart from the stored error.
            cardScanner.prepareScanner();
            buildLayout();
        }
        catch (Exception e) {
            initError = e;
        }
    }

    /**
     * Runs on the first camera frame, when the preview surface has laid-out bounds; the guide is
     * placed with rotation 0 whatever value arrives.
     */
    private void setupFirstFrame(int initialOrientationEnum) {
        SurfaceView cameraPreview = preview.getSurfaceView();
        if (overlayView != null) {
            overlayView.setCameraPreviewRect(new Rect(cameraPreview.getLeft(), cameraPreview.getTop(),
                    cameraPreview.getRight(), cameraPreview.getBottom()));
        }

        scanState = STATE_SCANNING;

        // Set the initial orientation of the card guide
        setDeviceDegrees(0);
        overlayView.setDetectionInfo(new DetectionInfo());
    }

    /**
     * Only the exception message reaches the delegate; with no delegate set, nothing happens.
     */
    private void reportError(Exception e) {
        if (delegate != null) {
            delegate.cardScannerViewOnError(e.getMessage());
        }
    }

    private void clearDetectedCard() {
        // Clear existing card info
        detectedCard = null;
    }

    // BUILD layout
    private void buildLayout() {
        preview = new Preview(activity, null, 640, 480);

        overlayView = new OverlayView(activity, null, Util.deviceSupportsTorch(activity));
        overlayView.setDelegate(this);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setHideCardIOLogo(true);
        overlayView.setScanInstructions(null);

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setId(1);
        frameLayout.addView(preview);
        frameLayout.addView(overlayView);

        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index -1 appends the preview frame above the black container background.
        container.addView(frameLayout, -1);
        addView(container);
    }

    /**
     * Returns early without a surface, which leaves the previous guideFrame in place. Otherwise
     * the scanner's frame is shifted down by the surface's top so it lines up with the overlay.
     * For example, a surface top of 100 turns a guide top of 50 into 150.
     */
    private void setDeviceDegrees(int initialOrientationEnum) {
        SurfaceView cameraPreview = preview.getSurfaceView();
        if (cameraPreview == null) {
            return;
        }
        guideFrame = cardScanner.getGuideFrame(cameraPreview.getWidth(), cameraPreview.getHeight());
        guideFrame.top += cameraPreview.getTop();
        guideFrame.bottom += cameraPreview.getTop();
        overlayView.setGuideAndRotation(guideFrame, initialOrientationEnum);
        deviceDegrees = initialOrientationEnum;
    }

    // Vibration pattern played after a card is detected.
    final private static long[] vibratePattern = {0, 70, 10, 40};

    @Override
    public void cardScannerDelegateOnCardDetected(Bitmap bitmap, DetectionInfo detectionInfo) {
        // Any exception from the vibrator is swallowed so that the detection result is still
        // delivered.
        try {
            // Vibrate
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, -1);
        }
        catch (Exception e) {
        }

        // Stops further detections until restartPreview resumes the scanner.
        cardScanner.pauseScanning();

        // Without a prediction, detectedCard keeps its previous value, which is null after
        // clearDetectedCard, and the delegate receives that.
        if (detectionInfo.predicted()) {
            detectedCard = detectionInfo.creditCard();
            overlayView.setDetectedCard(detectedCard);
        }

        // Because scanState is STATE_SCANNING or STATE_CARD_DETECTED here, the factor comes out as
        // 0.95; any other state would give 1.15.
        float scale = (scanState != STATE_SCANNING && scanState != STATE_CARD_DETECTED)
                ? 1.15f
                : 0.95f;
        // Scale is tied to the guide width: a guideFrame.right of 856 gives 856 / 428 * 0.95 =
        // 1.9.
        scale = guideFrame.right / 428.f * scale;
        Matrix m = new Matrix();
        m.postScale(scale, scale);

        if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            overlayView.setBitmap(bitmap);
        }
        delegate.cardScannerViewCardDetected(detectedCard);
    }

    @Override
    public void cardScannerDelegateOnEdgeUpdate(DetectionInfo detectionInfo) {
        overlayView.setDetectionInfo(detectionInfo);
    }

    @Override
    public void cardScannerDelegateOnFirstFrame(int initialOrientationEnum) {
        setupFirstFrame(initialOrientationEnum);
    }

    public void destroyScanner() {
        // The torch indicator is turned off before overlayView is cleared, because setFlashOn only
        // touches the overlay while it is non-null.
        setFlashOn(false);
        overlayView = null;
        if (cardScanner != null) {
            cardScanner.endScanning();
            cardScanner = null;
        }
    }

    public CardScannerViewDelegate getDelegate() {
        return this.delegate;
    }

    @Override
    public void overlayViewDelegateDidToggleFlash() {
        // Null tells setFlashOn to toggle the scanner's current flash state.
        setFlashOn(null);
    }

    @Override
    public void overlayViewDelegateDidTriggerAutoFocus() {
        // The user wants to trigger refocusing
        cardScanner.triggerAutoFocus(true);
    }

    /**
     * Does nothing after destroyScanner, once cardScanner is null.
     */
    public void pauseScanner() {
        if (cardScanner != null) {
            cardScanner.pauseScanning();
            setFlashOn(false);
        }
    }

    /**
     * With isReinit, a new scanner and a new preview and overlay layout replace the old ones
     * before resuming. The return value is the scanner's resume result for the current preview
     * surface.
     */
    public boolean restartPreview(boolean isReinit) {
        clearDetectedCard();
        assert (preview != null);

        if (isReinit) {
            cardScanner = new CardScanner(activity, scanState);
            cardScanner.setDelegate(this);
            cardScanner.prepareScanner();
            removeView(container);
            buildLayout();
        }

        Log.d("restartPreview", "isReinit: " + isReinit);
        Log.d("restartPreview", "mPreview.getSurfaceHolder(): " + preview.getSurfaceHolder());

        return cardScanner.resumeScanning(preview.getSurfaceHolder());
    }

    public void setDelegate(CardScannerViewDelegate delegateDetection) {
        this.delegate = delegateDetection;
        if (initError != null) {
            reportError(initError);
        }
    }


    /**
     * An explicit value only updates the overlay's torch indicator. Null reads the scanner's flash
     * state and asks the scanner for the opposite, for example off becomes on. The overlay follows
     * only if the scanner reports success and both preview and overlay exist.
     */
    public void setFlashOn(Boolean flashOn) {
        boolean needsUpdate = false;
        boolean flashOnUsed;
        if (flashOn != null) {
            flashOnUsed = flashOn;
            needsUpdate = (overlayView != null);
        }
        else {
            flashOnUsed = !cardScanner.isFlashOn();
            if ((preview != null) && (overlayView != null)) {
                if (cardScanner.setFlashOn(flashOnUsed)) {
                    needsUpdate = true;
                }
            }
        }

        if ((needsUpdate) && (overlayView != null)) {
            overlayView.setTorchOn(flashOnUsed);
        }
    }

    /**
     * Needs an overlay, so it works only after a successful setup and before destroyScanner.
     */
    public void setOverlayColor(int color) {
        overlayView.setGuideColor(color);
    }

    public interface CardScannerViewDelegate {
        /**
         * Receives null when no card has been predicted.
         */
        void cardScannerViewCardDetected(CreditCard creditCard);
        void cardScannerViewOnError(String message);
    }
}
