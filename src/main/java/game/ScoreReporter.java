/*
 * setListener must come first: in the desktop version startGame and continueGame call back into
 * the given screen, and report and submitScore pass a score with its mode.
 */
package game;

import game.screen.PlayScreen;

import model.ScoreEvent;
import model.ScoreMode;

/**
 * The platform side of the game: the microphone, the online score service and the buttons that
 * reach them. The launcher hands one to {@link GameApp}.
 */
public interface ScoreReporter {
    void setListener(PlayScreen screen);

    void report(int score, ScoreEvent event);

    void submitScore(int score, ScoreMode mode);

    /**
     * The latest microphone level, 0 to 100.
     */
    float getVolume();

    void showScores();

    void showLeaderboard();

    void startGame();

    void startAudio();

    void continueGame();
}
