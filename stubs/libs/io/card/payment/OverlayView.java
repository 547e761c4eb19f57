/*
 * Stand-in for card.io's OverlayView (io.card.payment), the card guide drawn over the camera
 * picture; that library is not served in the form this code calls. It draws the guide frame in
 * the guide colour and keeps the values it is given. Only the members the project calls are here.
 */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stores every value it is given, but onDraw strokes only the guide rectangle. Unlike card.io's
 * overlay, it draws no scan instructions, logo, torch button or card bitmap. It handles no
 * touches, so it never calls the delegate to toggle the torch or focus.
 */
class OverlayView extends View {

    interface OverlayViewDelegate {
        void overlayViewDelegateDidToggleFlash();

        void overlayViewDelegateDidTriggerAutoFocus();
    }

    private final boolean torchAvailable;
    private final Paint guidePaint = new Paint();
    private OverlayViewDelegate delegate;
    private Rect guide;
    private int rotation;
    private Rect cameraPreviewRect;
    private Bitmap bitmap;
    private CreditCard detectedCard;
    private DetectionInfo detectionInfo;
    private boolean hideCardIOLogo;
    private String scanInstructions;
    private boolean torchOn;

    OverlayView(Activity activity, AttributeSet attributeSet, boolean torchAvailable) {
        super(activity, attributeSet);
        this.torchAvailable = torchAvailable;
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(4f);
        guidePaint.setColor(Color.GREEN);
    }

    void setDelegate(OverlayViewDelegate delegate) {
        this.delegate = delegate;
    }

    void setGuideAndRotation(Rect guide, int rotation) {
        this.guide = guide;
        this.rotation = rotation;
        invalidate();
    }

    void setCameraPreviewRect(Rect rect) {
        this.cameraPreviewRect = rect;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    void setDetectedCard(CreditCard creditCard) {
        this.detectedCard = creditCard;
    }

    void setDetectionInfo(DetectionInfo detectionInfo) {
        this.detectionInfo = detectionInfo;
    }

    void setGuideColor(int color) {
        guidePaint.setColor(color);
        invalidate();
    }

    void setHideCardIOLogo(boolean hide) {
        this.hideCardIOLogo = hide;
    }

    void setScanInstructions(String scanInstructions) {
        this.scanInstructions = scanInstructions;
    }

    void setTorchOn(boolean on) {
        this.torchOn = torchAvailable && on;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guide != null) {
            canvas.drawRect(guide, guidePaint);
        }
    }
}
