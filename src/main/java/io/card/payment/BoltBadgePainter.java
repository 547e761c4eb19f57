/*
 * Paints a rounded-rectangle badge with a lightning-bolt glyph, centred on the canvas's current
 * origin. draw lays down a translucent white fill and a black outline, then scales the unit-sized
 * bolt from createBoltPath to the badge height and fills it. The selected flag set through
 * setSelected changes the fill alpha and the bolt colour from the next draw on.
 */
package io.card.payment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

class BoltBadgePainter {
	private static final String TAG = BoltBadgePainter.class.getSimpleName();

	/**
	 * Background alpha out of 255 when not selected; draw uses 192 when selected.
	 */
	private static final int ALPHA_UNSELECTED = 96;
	private static final float CORNER_RADIUS = 5f;

	private boolean selected = false;
	private float width;
	private float height;


	public BoltBadgePainter(final float width, final float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * The bolt is traced in a 13 by 20 box. Shifting by half of each side centres it on the
	 * origin, and the 0.05 scale makes it 1 unit tall (20 × 0.05), so draw can size it with a
	 * single factor.
	 */
	private static Path createBoltPath() {
		Path boltPath = new Path();

		boltPath.moveTo(10, 0);
		boltPath.lineTo(0, 11);
		boltPath.lineTo(6, 11);
		boltPath.lineTo(2, 20);
		boltPath.lineTo(13, 8);
		boltPath.lineTo(7, 8);
		boltPath.lineTo(10, 0);
		boltPath.setLastPoint(10, 0);

		Matrix m = new Matrix();
		m.postTranslate(-6.5f, -10);
		m.postScale(0.05f, 0.05f);
		boltPath.transform(m);

		return boltPath;
	}

	/**
	 * Shifts back by half the size so the badge is centred on the origin the caller set; save and
	 * restore keep both translations out of the caller's canvas state.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(-width / 2, -height / 2);

		Paint borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(1.5f);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setAlpha(selected ? 192 : ALPHA_UNSELECTED);

		float[] roundedCorners = new float[8];
		Arrays.fill(roundedCorners, CORNER_RADIUS);
		RoundRectShape shapeDrawable = new RoundRectShape(roundedCorners, null,
				null);
		shapeDrawable.resize(width, height);
		shapeDrawable.draw(canvas, backgroundPaint);
		shapeDrawable.draw(canvas, borderPaint);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		if (selected) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		Path path = createBoltPath();

		Matrix m = new Matrix();
		// With height 40 the bolt becomes 32 px tall and 20.8 px wide (13 × 0.05 × 32).
		m.postScale(height*0.8f, height*0.8f);
		path.transform(m);

		// Undoes the earlier shift so the origin-centred bolt lands in the middle of the badge.
		canvas.translate((width / 2), height / 2);

		canvas.drawPath(path, paint);

		canvas.restore();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
