/*
 * Thin wrappers over libGDX's shared random generator and its rounding, plus the step from session
 * time to difficulty level.
 */
package math;

import com.badlogic.gdx.math.MathUtils;

public final class MathUtil {
    /**
     * Seconds of session time for each difficulty level: runners only below level 3 (the first
     * 30 s), flyers at 3 and 4, the mix from 5 (50 s) on.
     */
    private static final float SECONDS_PER_LEVEL = 10f;

    private MathUtil() {
    }

    /**
     * A whole number from min to max, both included.
     */
    public static int randomInt(final int min, final int max) {
        return MathUtils.random(min, max);
    }

    public static float randomFloat(final float min, final float max) {
        return MathUtils.random(min, max);
    }

    /**
     * A number in [0, 1).
     */
    public static float random() {
        return MathUtils.random();
    }

    public static int round(final float value) {
        return MathUtils.round(value);
    }

    /**
     * The difficulty level after the given session time in seconds.
     */
    public static int difficulty(final float time) {
        // The cast truncates toward zero: 29.9 s gives level 2 and 30 s gives 3, and any time
        // between -10 and 10 gives 0.
        return (int) (time / SECONDS_PER_LEVEL);
    }
}
