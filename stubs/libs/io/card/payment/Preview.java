/*
 * Stand-in for card.io's Preview (io.card.payment), the view that shows the camera picture; that
 * library is not served in the form this code calls. It holds an empty surface, since no camera
 * is opened.
 */
package io.card.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

class Preview extends FrameLayout {

    private final SurfaceView surfaceView;

    Preview(Context context, AttributeSet attributeSet, int previewWidth, int previewHeight) {
        super(context, attributeSet);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    SurfaceView getSurfaceView() {
        return surfaceView;
    }

    SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }
}
