/*
 * Two fully opaque greys, 0.97 and 0.33 on every channel, held as shared constants, and the enum
 * naming the two themes.
 */
package model;

import com.badlogic.gdx.graphics.Color;

/**
 * The two colours that the themes swap between primary (background) and secondary.
 */
public final class Themes {
    public static final Color LIGHT_COLOR = new Color(0.97f, 0.97f, 0.97f, 1f);
    public static final Color DARK_COLOR = new Color(0.33f, 0.33f, 0.33f, 1f);

    public enum Theme {
        LIGHT, DARK
    }

    private Themes() {
    }
}
