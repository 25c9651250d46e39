/*
 * A plain holder with no checks: a new session has no mode and time 0, which MathUtil.difficulty
 * turns into level 0.
 */
package session;

import model.InputMode;

/**
 * One screen's state: its input mode (null on the menu) and the session time in seconds.
 */
public class GameSession {
    private InputMode inputMode;
    private float time;

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(final InputMode inputMode) {
        this.inputMode = inputMode;
    }

    public float getTime() {
        return time;
    }

    public void setTime(final float time) {
        this.time = time;
    }
}
