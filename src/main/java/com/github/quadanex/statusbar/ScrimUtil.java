/*
 * Builds a rectangular drawable filled with a one-color linear gradient whose alpha follows the
 * cube of the position, so it is opaque at the edge named by a gravity direction, and keeps each
 * result in a small LRU cache so repeated calls share one drawable.
 */
package com.github.quadanex.statusbar;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

final class ScrimUtil {

    /**
     * Keyed by a hash of the three arguments and holding at most 10 drawables; a cached drawable
     * is the same instance returned to every caller with that key.
     */
    private static final LruCache<Integer, Drawable> cubicGradientScrimCache = new LruCache<>(10);

    private ScrimUtil() {
    }

    public static Drawable makeCubicGradientScrimDrawable(int baseColor,
            int numStops, int direction) {
        Integer hash = 31 * (
                31 * baseColor + numStops) + direction;
        Drawable result = cubicGradientScrimCache.get(hash);
        if (result != null) {
            return result;
        }

        // Clamping comes after the cache lookup, so numStops 0, 1 and 2 use different keys but
        // build the same two-stop gradient.
        numStops = Math.max(numStops, 2);
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());

        final int[] stopColors = new int[numStops];

        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        for (int i = 0; i < numStops; i++) {
            // With 3 stops, x is 0, 0.5 and 1, giving opacity 0, 0.125 and 1, so a base alpha of
            // 255 yields alphas 0, 31 and 255.
            float x = i * 1.f / (numStops - 1);
            float opacity = MathUtil.constrain(0, 1, (float) Math.pow(x, 3));
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        float x0 = 0;
        float x1 = 0;
        float y0 = 0;
        float y1 = 0;
        // The gradient runs from (x0, y0), where the transparent first stop sits, to (x1, y1), so
        // LEFT starts it at the right edge and ends it opaque at the left; TOP likewise makes the
        // top edge opaque.
        switch (direction & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 1;
                break;
            case Gravity.RIGHT:
                x1 = 1;
                break;
        }
        switch (direction & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                break;
            case Gravity.BOTTOM:
                y1 = 1;
                break;
        }

        final float fx0 = x0;
        final float fx1 = x1;
        final float fy0 = y0;
        final float fy1 = y1;

        p.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(
                        fx0 * width, fy0 * height,
                        fx1 * width, fy1 * height,
                        stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        cubicGradientScrimCache.put(hash, p);
        return p;
    }
}
