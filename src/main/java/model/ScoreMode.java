/*
 * Leaderboard names for submitted scores, one per input mode; the desktop reporter passes the name
 * on.
 */
package model;

public enum ScoreMode {
    HIGH_SCORE_AUDIO_MODE, HIGH_SCORE_TOUCH_MODE
}
