/*
 * Stand-in for card.io's CardScanner (io.card.payment, delegate-based fork), the camera card
 * reader; that library is not served in the form this code calls. This stand-in opens no camera
 * and finds no card: resumeScanning reports that no preview started, so the card scanner screen
 * goes on to manual card entry. Only the members the project calls are here.
 */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class CardScanner {

    interface CardScannerDelegate {
        void cardScannerDelegateOnCardDetected(Bitmap bitmap, DetectionInfo detectionInfo);

        void cardScannerDelegateOnEdgeUpdate(DetectionInfo detectionInfo);

        void cardScannerDelegateOnFirstFrame(int initialOrientationEnum);
    }

    private final Activity activity;
    private final int orientation;
    private CardScannerDelegate delegate;
    private boolean scanning;
    private boolean flashOn;

    CardScanner(Activity activity, int orientation) {
        this.activity = activity;
        this.orientation = orientation;
    }

    /**
     * The recognizer itself is present; whether a camera can be used is found in resumeScanning.
     */
    public static boolean processorSupported() {
        return true;
    }

    void setDelegate(CardScannerDelegate delegate) {
        this.delegate = delegate;
    }

    void prepareScanner() {
        scanning = false;
    }

    /**
     * No camera is opened here, so no preview starts and false is returned.
     */
    boolean resumeScanning(SurfaceHolder holder) {
        scanning = false;
        return false;
    }

    void pauseScanning() {
        scanning = false;
        flashOn = false;
    }

    void endScanning() {
        pauseScanning();
        delegate = null;
    }

    /**
     * The card guide: 85.6 x 54 mm card proportions, centred, 90% of the narrower side.
     */
    Rect getGuideFrame(int width, int height) {
        int guideWidth = Math.min(width, height * 856 / 540) * 9 / 10;
        int guideHeight = guideWidth * 540 / 856;
        int left = (width - guideWidth) / 2;
        int top = (height - guideHeight) / 2;
        return new Rect(left, top, left + guideWidth, top + guideHeight);
    }

    void triggerAutoFocus(boolean isManual) {
    }

    boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Without a running camera the torch cannot change.
     */
    boolean setFlashOn(boolean on) {
        if (!scanning) {
            return false;
        }
        flashOn = on;
        return true;
    }
}
