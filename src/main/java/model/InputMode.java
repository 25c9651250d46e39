/*
 * The two ways of steering a run: by the microphone level or by touch.
 */
package model;

public enum InputMode {
    AUDIO, TOUCH
}
