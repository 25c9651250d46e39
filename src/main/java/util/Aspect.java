/*
 * Every size is worked out from the live window on each call, so sizes follow resizes. The floor
 * world keeps a fixed height and takes its width from the window's aspect, and UI sizes scale with
 * the window's height. The drawables are pixmaps of one colour uploaded into new textures, and the
 * slider is built from three of them.
 */
package util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Sizes of the two stages and the drawables that the UI is built from. The floor world is in
 * Box2D metres (90 window pixels to the metre at the window's first size), the UI in the window's
 * pixels.
 */
public final class Aspect {
    /**
     * Height of the floor world in metres; its width follows the window's aspect.
     */
    private static final float WORLD_HEIGHT = 5.4f;
    /**
     * Window height in pixels at which UI sizes are taken as they are written.
     */
    private static final float UI_REFERENCE_HEIGHT = 480f;

    private Aspect() {
    }

    public static float width() {
        // At 800 x 480 the ratio is 1.667, so the world is 5.4 x 1.667 = 9 metres wide.
        return WORLD_HEIGHT * ratio(uiWidth(), uiHeight());
    }

    public static float height() {
        return WORLD_HEIGHT;
    }

    public static float uiWidth() {
        return Gdx.graphics.getWidth();
    }

    public static float uiHeight() {
        return Gdx.graphics.getHeight();
    }

    public static float scale(final float value) {
        // Worked example: scale(20) gives 30 in a 720-pixel-high window and stays 20 at 480.
        return value * uiHeight() / UI_REFERENCE_HEIGHT;
    }

    public static float ratio(final float width, final float height) {
        return width / height;
    }

    public static String formatScore(final int score) {
        // Zero-padded to six characters: 120 gives 000120, a score of a million or more prints all
        // its digits, and -5 gives -00005.
        return String.format("%06d", score);
    }

    public static Drawable createSquareDrawable(final Color color, final int width, final int height) {
        final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        return toDrawable(pixmap);
    }

    public static Drawable createRoundDrawable(final Color color, final int width, final int height) {
        final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        // Centred circle whose radius is half the shorter side, found by integer division: a 9 x 9
        // pixmap gets centre (4, 4) and radius 4.
        pixmap.fillCircle(width / 2, height / 2, Math.min(width, height) / 2);
        return toDrawable(pixmap);
    }

    public static Slider createSlider(final float min, final float max, final float stepSize,
            final boolean vertical, final int knobWidth, final int knobHeight, final int barWidth,
            final int barHeight, final Color knob, final Color background, final Color fill) {
        // The bar is the background and the knob the knob; knobBefore is drawn from the bar's
        // start up to the knob, so the filled part shows the value.
        final Slider.SliderStyle style = new Slider.SliderStyle(
                createSquareDrawable(background, barWidth, barHeight),
                createSquareDrawable(knob, knobWidth, knobHeight));
        style.knobBefore = createSquareDrawable(fill, barWidth, barHeight);
        return new Slider(min, max, stepSize, vertical, style);
    }

    private static Drawable toDrawable(final Pixmap pixmap) {
        // The texture takes the pixels at upload, so the pixmap can be disposed as soon as the
        // texture exists.
        final Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new TextureRegionDrawable(texture);
    }
}
