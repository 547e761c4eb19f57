/*
 * Clips the image's normal drawing to a rounded rectangle the size of the view. The rectangle is
 * rebuilt on every draw from the current width, height and screen density, so it follows size
 * changes without extra hooks.
 */
package my.aj.mykaddiscover.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is drawn with rounded corners (8dp radius).
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float CORNER_RADIUS_DP = 8.0F;

    /**
     * The path and rect are reused across draws so that onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts dp to pixels: at density 2.0 the radius is 8 × 2 = 16 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;

        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);

        // save and restore confine the clip to this picture, so anything the canvas draws
        // afterwards is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
