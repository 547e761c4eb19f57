/*
 * Shows the drawable through a matrix built from two parts. baseMatrix fits the picture centred in
 * the view, and zoomMatrix holds the user's pinch and pan. applyMatrix multiplies them into
 * drawMatrix, pulls any gap at the edges back into place and hands the result to the ImageView.
 * resetZoom rebuilds the fit and clears the zoom whenever the drawable or the view size changes.
 * onTouchEvent feeds the ScaleGestureDetector first, then pans with one finger and tells the
 * parent whether it may take the gesture.
 */
package my.aj.mykaddiscover.android.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Zoomable ImageView for the full-size gallery: the picture starts fitted to the view, a pinch
 * zooms it between 1x and 4x and, while zoomed, a drag pans it within its edges. Unzoomed it leaves
 * horizontal drags to the parent pager.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1.0F;
    private static final float MAX_SCALE = 4.0F;

    /**
     * Maps the picture's intrinsic size onto the view; it is recomputed only in resetZoom.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, in view coordinates; it accumulates the pinch scale, the pan and
     * the edge corrections made by applyMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    /**
     * Total zoom held in zoomMatrix, kept within 1 to 4. The matrix itself is never queried for
     * its scale, so this field must change in step with every postScale.
     */
    private float currentScale = MIN_SCALE;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the zoom and then re-derives the step, so the matrix lands exactly on the
                // limit. Example: currentScale 3.5 and factor 1.5 give 5.25, clamped to 4, so the
                // applied factor becomes 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
                factor = newScale / currentScale;
                currentScale = newScale;
                // Scaling around the focus point keeps the spot between the fingers still on
                // screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor sets an android:src before this view's fields exist
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size. Before layout the width is 0, so resetZoom leaves
        // baseMatrix as the identity until this runs with real sizes.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including panning moves, so it can notice a second
        // pointer as soon as one arrives.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with a single pointer while zoomed in. At 1x the picture fits the
                // view, and applyMatrix would centre it again anyway.
                if (!scaleDetector.isInProgress() && currentScale > MIN_SCALE && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    applyMatrix();
                }
                // lastTouch is updated even when no pan happens, so the first pan step after a
                // pinch does not jump.
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a pointer lifts, panning continues from a finger that stays down. Index 1
                // is used if index 0 is the one lifting, otherwise index 0; the event still lists
                // the lifting pointer, so index 1 exists.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
        }

        // while zoomed the pager must not take the drag
        if (getParent() != null) {
            // A second finger also blocks interception, so a pinch that starts at 1x is not taken
            // over by the pager.
            getParent().requestDisallowInterceptTouchEvent(currentScale > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void resetZoom() {
        Drawable drawable = getDrawable();
        currentScale = MIN_SCALE;
        zoomMatrix.reset();
        baseMatrix.reset();

        // Drawables without an intrinsic size (a ColorDrawable reports -1), or a view not yet laid
        // out, leave baseMatrix as the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER scales uniformly to fit inside the view and centres the result. Example: a
            // 2000×1000 picture in a 1000×1000 view becomes 1000×500 at a top offset of 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    // keeps the zoomed picture covering the view: no gap at an edge it is wider or taller than
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // mapRect gives the picture's on-screen bounds after both matrices.
            drawMatrix.mapRect(rect);

            float dx = 0;
            float dy = 0;
            // A picture narrower than the view is centred. Example: width 800 in a 1000 view with
            // left at 50 gives dx = 100 − 50 = 50.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is also written into zoomMatrix, so the next gesture starts from the
            // corrected position instead of the unclamped one.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        // The matrix is used because init sets ScaleType.MATRIX.
        setImageMatrix(drawMatrix);
    }
}
