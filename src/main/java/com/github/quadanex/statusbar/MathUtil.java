package com.github.quadanex.statusbar;

/**
 * Small numeric helpers for the status bar drawables.
 */
final class MathUtil {

    private MathUtil() {
    }

    /**
     * Returns value limited to the range min..max.
     */
    public static float constrain(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }
}
