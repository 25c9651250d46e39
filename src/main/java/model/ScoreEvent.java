/*
 * Names of the record events; the desktop reporter passes each constant's name to the score
 * service.
 */
package model;

public enum ScoreEvent {
    HIGH_SCORE_AUDIO_MODE, HIGH_SCORE_TOUCH_MODE
}
