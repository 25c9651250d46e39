/*
 * Connects the game to the desktop. Score calls pass the enum constant's name on to the score
 * service. The microphone is opened once, and a daemon thread reads it block by block, writing
 * each block's peak into a volatile field that the render thread polls through getVolume.
 * setListener must come before startGame or continueGame, because both call straight into the
 * stored screen.
 */
package desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;

import game.ScoreReporter;
import game.screen.PlayScreen;

import model.ScoreEvent;
import model.ScoreMode;

import scores.ScoreService;

/**
 * The desktop's reporter: the microphone through libGDX's recorder, and the online score service.
 */
public class DesktopScoreReporter implements ScoreReporter {
    /**
     * Samples per second for the mono recorder; with BLOCK at 1024 a block covers about 46 ms.
     */
    private static final int SAMPLE_RATE = 22050;
    /**
     * Samples in each block that the level is taken from, about a twentieth of a second.
     */
    private static final int BLOCK = 1024;

    private final ScoreService scoreService = new ScoreService();
    private PlayScreen screen;
    private AudioRecorder recorder;
    /**
     * Volatile because the capture thread writes it while the render thread reads it; it stays 0
     * until the first block has been read.
     */
    private volatile float level;

    @Override
    public void setListener(final PlayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void report(final int score, final ScoreEvent event) {
        scoreService.setEvent(event.name(), score);
    }

    @Override
    public void submitScore(final int score, final ScoreMode mode) {
        scoreService.submitScore(mode.name(), score);
    }

    @Override
    public float getVolume() {
        return level;
    }

    @Override
    public void showScores() {
        scoreService.showEvents();
    }

    @Override
    public void showLeaderboard() {
        scoreService.showLeaderboards();
    }

    @Override
    public void startGame() {
        startAudio();

        // The recorder is still null only when opening it failed, and then the screen goes back to
        // the menu instead of starting an audio run.
        if (recorder != null) {
            screen.startAudioMode();
        } else {
            screen.returnToMenu();
        }
    }

    @Override
    public void startAudio() {
        // At most one recorder and one capture thread; a second call keeps the ones already
        // running.
        if (recorder != null) {
            return;
        }

        try {
            recorder = Gdx.audio.newAudioRecorder(SAMPLE_RATE, true);
        } catch (final GdxRuntimeException e) {
            Gdx.app.error("DesktopScoreReporter", "No microphone to open", e);
            return;
        }

        final Thread capture = new Thread(this::capture, "microphone");
        // A daemon thread, so its endless read loop does not keep the JVM running once the window
        // closes.
        capture.setDaemon(true);
        capture.start();
    }

    @Override
    public void continueGame() {
        screen.restartGame();
    }

    /**
     * Keeps the level at the peak of the latest block of samples, as 0 to 100.
     */
    private void capture() {
        final short[] samples = new short[BLOCK];

        while (true) {
            recorder.read(samples, 0, samples.length);
            int peak = 0;
            for (final short sample : samples) {
                // The short is widened to int before Math.abs, so -32768 gives 32768 instead of
                // overflowing.
                peak = Math.max(peak, Math.abs(sample));
            }
            // Worked example: a peak of 8192 gives 8192 / 32768 x 100 = 25, and 32768 gives
            // exactly 100.
            level = peak / 32768f * 100f;
        }
    }
}
